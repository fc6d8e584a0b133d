// Stand-in for React Native, which needs native libraries and a JS bundle that no JVM test can load:
// common.LifecycleState, the host states a ReactInstanceManager moves through.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED,
}
