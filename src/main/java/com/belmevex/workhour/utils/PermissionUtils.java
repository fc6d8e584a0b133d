package com.belmevex.workhour.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * The request codes below come back in onRequestPermissionsResult, where handlers tell the
 * requests apart by them.
 */
public class PermissionUtils {
    /**
     * 100 and 101 also appear as codes in EupWebChromeClient. Those arrive in onActivityResult, a
     * separate callback, so the values do not collide.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 101;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 102;
    /**
     * This is a request code, not the permission string.
     */
    public static final int ACCESS_BACKGROUND_LOCATION = 103;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA_MAIN = 104;
    /**
     * Used for both the coarse and the fine request in requestPermissionLocation, so a handler
     * cannot tell those two results apart by code.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    public static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 98;
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE = 100;

    /**
     * Coarse and fine location are requested separately, coarse first. Each request either shows
     * the rationale dialog or asks directly.
     */
    public static void requestPermissionLocation(Activity activity, String title, String message) {
        // Android returns true here only after an earlier denial without "don't ask again".
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Show an expanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.
            OneButtonDialog dialog = new OneButtonDialog(activity, title, message);
            // With a rationale shown, the request is made only when the user presses the button.
            // Closing the dialog another way makes no request.
            dialog.setClickListener(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                }
            });
            dialog.show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Show an expanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.
            OneButtonDialog dialog = new OneButtonDialog(activity, title, message);
            dialog.setClickListener(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                }
            });
            dialog.show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }

    }

    public static void requestPermissionReadPhone(Activity activity, String title, String message) {
        // The rationale dialog appears only when both READ_PHONE_STATE and coarse location need
        // one. Either way, all three permissions go in one request with code 100.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
        ) {
            // Show an expanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.
            OneButtonDialog dialog = new OneButtonDialog(activity, title, message);
            dialog.setClickListener(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE
                                    , Manifest.permission.ACCESS_COARSE_LOCATION
                                    , Manifest.permission.ACCESS_FINE_LOCATION
                            },
                            MY_PERMISSIONS_REQUEST_READ_PHONE);
                }
            });
            dialog.show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE
                            , Manifest.permission.ACCESS_COARSE_LOCATION
                            , Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    MY_PERMISSIONS_REQUEST_READ_PHONE);
        }
    }

    /**
     * Asks for CALL_PHONE, with a rationale dialog first if Android wants one. The result arrives
     * with code 101.
     */
    public static void requestPermissionCallPhone(Activity activity, String title, String message) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
            // Show an expanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.
            OneButtonDialog dialog = new OneButtonDialog(activity, title, message);
            dialog.setClickListener(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }
            });
            dialog.show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        }
    }

    /**
     * Asks for CAMERA, with a rationale dialog first if Android wants one. The result arrives with
     * code 102.
     */
    public static void requestPermissionCamera(Activity activity, String title, String message) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            // Show an expanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.
            OneButtonDialog dialog = new OneButtonDialog(activity, title, message);
            dialog.setClickListener(() -> {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            });
            dialog.show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    public static void requestPermissionCameraMain(Activity activity, String title, String message) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA_MAIN);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA_MAIN);
        }
    }


    /**
     * Fine location alone uses code 98, so its result stays distinct from the 99 used by
     * requestPermissionLocation.
     */
    public static void requestPermissionFineLocation(Activity activity, String title, String message) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Show an expanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.
            OneButtonDialog dialog = new OneButtonDialog(activity, title, message);
            dialog.setClickListener(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_FINE_LOCATION);
                }
            });
            dialog.show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }
}
