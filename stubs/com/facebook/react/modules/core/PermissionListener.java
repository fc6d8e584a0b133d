// Stand-in for React Native, which needs native libraries and a JS bundle that no JVM test can load:
// modules.core.PermissionListener; true means the listener is done and can be dropped.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
