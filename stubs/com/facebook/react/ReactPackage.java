// Stand-in for React Native, which needs native libraries and a JS bundle that no JVM test can load:
// ReactPackage, a bundle of native modules (only the type is used).
package com.facebook.react;

public interface ReactPackage {
}
