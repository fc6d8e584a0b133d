// Stand-in for React Native, which needs native libraries and a JS bundle that no JVM test can load:
// modules.core.DefaultHardwareBackBtnHandler, called when JS does not handle Back.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
