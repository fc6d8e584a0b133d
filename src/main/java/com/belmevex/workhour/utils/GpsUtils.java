/*
 * Brings GPS to an enabled state through Play services location settings. The constructor builds
 * one high-accuracy settings request, which turnGPSOn reuses on each call. turnGPSOn first checks
 * the GPS provider directly. Otherwise it asks SettingsClient and reports true on success. On a
 * resolvable failure it starts the system dialog and leaves the listener uncalled, and on any
 * other failure it reports false.
 */
package com.belmevex.workhour.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

/**
 * Asks the user to turn GPS on. When Play services can show its dialog, the answer comes back to
 * the activity as onActivityResult with GPS_REQUEST (1001), not through the listener.
 */
public class GpsUtils {
    private static final String TAG = "GpsUtils";
    /**
     * The activity must compare requestCode against this value in onActivityResult to catch the
     * dialog's answer.
     */
    public static final int GPS_REQUEST = 1001;
    private Activity activity;
    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationManager locationManager;

    public GpsUtils(Activity activity) {
        this.activity = activity;
        // Used only for the quick provider check in turnGPSOn.
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        mSettingsClient = LocationServices.getSettingsClient(activity);
        LocationRequest locationRequest = LocationRequest.create();
        // High accuracy makes the settings check ask for GPS, not just network location.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build();
    }

    public void turnGPSOn(onGpsListener onGpsListener) {
        // When GPS is already on, the listener gets true at once and no settings call is made.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            onGpsListener.gpsStatus(true);
            return;
        }
        // Both listeners are tied to the activity, so the Task API drops them once the activity
        // stops.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(activity, response -> onGpsListener.gpsStatus(true))
                .addOnFailureListener(activity, e -> {
                    // A resolvable failure opens the system dialog, and its outcome reaches the
                    // activity, not the listener.
                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(activity, GPS_REQUEST);
                        } catch (IntentSender.SendIntentException sie) {
                            // If the dialog intent cannot be sent, the call ends with false.
                            Log.i(TAG, "PendingIntent unable to execute request.");
                            onGpsListener.gpsStatus(false);
                        }
                    } else {
                        // A failure that cannot be resolved by a dialog also ends with false.
                        Log.e(TAG, "Location settings are inadequate: " + e.getMessage());
                        onGpsListener.gpsStatus(false);
                    }
                });
    }

    /**
     * Each turnGPSOn call invokes gpsStatus at most once, and not at all when the dialog path is
     * taken.
     */
    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }
}
