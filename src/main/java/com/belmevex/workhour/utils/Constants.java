/*
 * Request codes for activity results and permissions. LOCATION_REQUEST_CODE is used by
 * MyLocationManager.requestLocation.
 */
package com.belmevex.workhour.utils;

public class Constants {
    public static final int OPEN_DISPATCH_REQUEST_CODE = 1;
    public static final int TAKE_PHOTO_REQUEST_CODE = 2;
    public static final int BLUETOOTH_REQUEST_CODE = 3;
    public static final int CHOOSE_PHOTO_REQUEST_CODE = 4;
    public static final int LOCATION_REQUEST_CODE = 1000;//request code for checking location permission
}
