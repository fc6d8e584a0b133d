// Stand-in for React Native, which needs native libraries and a JS bundle that no JVM test can load:
// bridge.Callback.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
