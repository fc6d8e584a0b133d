/*
 * Wraps the fused location provider to get one position at a time. The constructor builds a
 * high-accuracy request (every 10 s, fastest 5 s), asks GpsUtils to enable GPS and records the
 * outcome in isGPS, and builds a callback that reports each fix. requestLocation checks
 * permissions, stores the listener and starts updates only when isGPS is true. The Activity must
 * pass GPS dialog results to onActivityResult so that isGPS can become true.
 */
package com.belmevex.workhour.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class MyLocationManager {
    private Activity activity;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    private ILocationListener iLocationListener;
    /**
     * Nothing in this class sets this to true, so updates stop after the first non-null fix.
     */
    private boolean isContinue = false;
    private boolean isGPS = false;

    public MyLocationManager(Activity activity) {
        this.activity = activity;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        // gpsStatus may arrive later. Until then isGPS stays false and requestLocation reports an
        // error.
        new GpsUtils(activity).turnGPSOn(new GpsUtils.onGpsListener() {

            @Override
            public void gpsStatus(boolean isGPSEnable) {
                isGPS = isGPSEnable;
            }
        });
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    // The callback is registered only from requestLocation, after the listener is
                    // stored, so the listener is set here.
                    iLocationListener.location(0.0, 0.0, "locationResult is null");
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        // Updates are removed inside the loop, but the other locations in the same
                        // batch still reach the listener.
                        if (!isContinue && mFusedLocationClient != null) {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }
                        iLocationListener.location(wayLatitude, wayLongitude, null);

                    }
                }
            }
        };

    }

    public void requestLocation(ILocationListener listener) {
        // The prompt appears only when both fine and coarse are denied; either grant is enough to
        // continue.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The listener is neither stored nor called on this path, so the caller must call
            // requestLocation again after permission is granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.LOCATION_REQUEST_CODE);
        } else {
            this.iLocationListener = listener;
            if (!isGPS) {
                // The 0.0 coordinates carry no meaning; the error text marks the failure.
                listener.location(0.0, 0.0, "Please turn on GPS");
                return;
            }
            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK: {
                // Only a RESULT_OK for GpsUtils.GPS_REQUEST changes state; a cancel leaves isGPS
                // as it was.
                if (requestCode == GpsUtils.GPS_REQUEST) isGPS = true;
                break;
            }
            case Activity.RESULT_CANCELED:
                break;
            default:
                break;
        }
    }


    public interface ILocationListener {

        /**
         * error is null on success; on failure the coordinates are 0.0 and error holds the reason.
         */
        public void location(double latt, double longt, String error);
    }


}
