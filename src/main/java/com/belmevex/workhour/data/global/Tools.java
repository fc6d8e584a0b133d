/*
 * Static helpers for the rest of the app: reverse geocoding into GlobalData.strAddress, debug
 * logging and toasts gated by GlobalData.blnTest, starting and stopping the GPS service, location
 * permission requests, UTC time text, and string storage in the SharedPreferences file named by
 * GlobalData.LocalData. Several methods read GlobalData.res or the Context from ContextHolder, so
 * those must be ready first. Most failures are caught and passed to setError rather than thrown.
 */
package com.belmevex.workhour.data.global;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.belmevex.workhour.R;
import com.belmevex.workhour.gps.GPS_Service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Tools {

    /**
     * Takes longitude first, while Geocoder.getFromLocation takes latitude first, hence the
     * swapped order below. Stores the first address line in GlobalData.strAddress. A toast, posted
     * to the UI thread, shows when geocoding is unavailable or finds nothing.
     */
    public static void setAddr(final Activity activity, double longitude, double latitude) {
        try {
            if (!Geocoder.isPresent()) {
                String msg = GlobalData.res.getString(R.string.nosupportgeocoding);
                // The message is read on the calling thread; only the toast itself is posted to
                // the UI thread.
                activity.runOnUiThread(() -> setToast(activity, msg, true));
            } else {
                Geocoder geocoder = new Geocoder(activity, com.belmevex.workhour.data.global.Setting.getInstance().getLocale());
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                // An empty first address line counts as no result and shows the error toast
                // instead of being stored.
                if (addresses.size() > 0 && !addresses.get(0).getAddressLine(0).equals("")) {
                    GlobalData.strAddress = addresses.get(0).getAddressLine(0);
                    setLog("Address", GlobalData.strAddress);
                } else {
                    String msg = GlobalData.res.getString(R.string.geocodingerror);
                    activity.runOnUiThread(() -> setToast(activity, msg, true));
                }
            }
        } catch (Exception e) {
            // Index 2 of the current stack trace names the frame that called setAddr, because
            // index 0 is getStackTrace and index 1 is setAddr.
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
        }
    }

    //軟體呼叫測試
    public static void setLog(String strTag, String strMsg) {
        if (!GlobalData.blnTest) {
            return;
        }
        // With the default tag the entry appears under "eup" with a message such as "Address@"
        // followed by the text.
        Log.d(GlobalData.strTag, strTag + "@" + strMsg);
    }

    //err訊息顯示方法
    public static void setError(String theClass, Exception e) {
        // The stack trace prints even when blnTest is false; only the Log.e line is gated.
        e.printStackTrace();
        if (!GlobalData.blnTest) {
            return;
        }
        Log.e(GlobalData.strTag, theClass + "@" + e.toString());
    }

    //Toast 顯示訊息
    public static void setToast(Context con, String strMsg, boolean blnAlways) {
        // blnAlways forces the toast; without it, the toast only shows in test mode.
        if (!blnAlways && !GlobalData.blnTest) {
            return;
        }
        try {
            Toast.makeText(con, strMsg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
        }
    }
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches by substring of the class name, so any class name containing this text also
            // counts.
            if (service.service.getClassName().contains("com.belmevex.workhour.gps.GPS_Service")) {
                return true;
            }
        }
        return false;
    }
    /**
     * Only logs whether the app's own process is in the foreground or background; it returns false
     * on every path.
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
        String strPackageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (appProcess.processName.equals(strPackageName)) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.e("hhhh-->", "處於後臺" + appProcess.processName);
                } else {
                    Log.e("hhhh-->", "處於前臺" + appProcess.processName);
                }
            }
        }
        return false;
    }


    public static String getUTCTime(String strFormat) {
        final SimpleDateFormat dateFormatGmt = new SimpleDateFormat(strFormat);
        // TimeZone.getTimeZone falls back to GMT for IDs it does not know, so the output is GMT
        // either way; strFormat is a SimpleDateFormat pattern such as "HH:mm:ss".
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("gmt"));
        Date date = new Date();
        return dateFormatGmt.format(date);
    }

    public static String getMobileGPSMsg(Context con, GlobalData.MobileGPSType type) {
        String str = "";
        // The none value matches no case, so it returns the empty string.
        switch (type) {
            case login:
                str = GlobalData.res.getString(R.string.login);
                break;
            case logout:
                str = GlobalData.res.getString(R.string.logout);
                break;
            case programclose:
                str = GlobalData.res.getString(R.string.programclose);
                break;
            case newuserlogin:
                str = GlobalData.res.getString(R.string.newuserlogin);
                break;
            case lowbattery:
                str = GlobalData.res.getString(R.string.lowbattery);
                break;
            case mobileclose:
                str = GlobalData.res.getString(R.string.mobileclose);
                break;
        }
        return str;
    }

    public static void getPermission(Activity act) {

        boolean coarseGranted = (ActivityCompat.checkSelfPermission(act
                , Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED);
        boolean backgroundGranted = (ActivityCompat.checkSelfPermission(act
                , Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                PackageManager.PERMISSION_GRANTED);

        // There are three cases: if both permissions are granted, only a toast is shown; if coarse
        // is missing, both permissions are requested; if only background is missing, background
        // alone is requested. Results arrive in the activity's onRequestPermissionsResult with
        // request code 0.
        if (coarseGranted && backgroundGranted) {
            setToast(act, "都開", true);
        } else {
            if (!coarseGranted) {
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 0);
                setToast(act, "都沒開", true);
            } else if (!backgroundGranted) {
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 0);
                setToast(act, "前台", true);
            }
        }

    }


    public static void setGPSService(Context pcontext, Boolean blnOpen) {
        try {
            Intent intentGPSService = new Intent(pcontext, GPS_Service.class);
            // Acts only on a change: it stops a running service when blnOpen is false, starts a
            // stopped one when blnOpen is true, and otherwise does nothing.
            if (isServiceRunning(pcontext)) {
                if (!blnOpen) {
                    pcontext.stopService(intentGPSService);
                }
            } else {
                if (blnOpen) {
                    // Cleared before each start, so a true value left from earlier is gone when
                    // the service begins.
                    GlobalData.blnSocketSetClose = false;
                    // From Android O onward, a start from the background must go through
                    // startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        pcontext.startForegroundService(intentGPSService);
                    } else {
                        pcontext.startService(intentGPSService);
                    }
                }
            }
        } catch (Exception e) {
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
        }
    }

    public static String readLocalDataStr(GlobalData.LocalDataType type) {
        SharedPreferences sharedPreferences = ContextHolder.getContext().getSharedPreferences(GlobalData.LocalData, Context.MODE_PRIVATE);
        // The key is the enum constant's name, for example ACCESS_BACKGROUND_LOCATION, and a
        // missing key reads as the empty string.
        return sharedPreferences.getString(type.toString(), "");
    }
    public static void writeLocalDataStr(GlobalData.LocalDataType type, String strData) {
        SharedPreferences sharedPreferences = ContextHolder.getContext().getSharedPreferences(GlobalData.LocalData, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(type.toString(), strData);

        // apply writes to disk asynchronously, but the in-memory value is visible to readers at
        // once.
        editor.apply();
    }
    public static String getVersionStr(Context context) {
        String str = "v";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Produces text of the form v<versionName>(<versionCode>); if the lookup throws, the
            // plain "v" set above is returned.
            str = "v" + info.versionName + "(" +info.versionCode+")";
        } catch (Exception e) {
        }
        return str;
    }
}
