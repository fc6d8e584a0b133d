// Stand-in for React Native, which needs native libraries and a JS bundle that no JVM test can load:
// modules.core.PermissionAwareActivity, an activity that asks for permissions on behalf of JS.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    int checkPermission(String permission, int pid, int uid);

    int checkSelfPermission(String permission);

    boolean shouldShowRequestPermissionRationale(String permission);

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
