/*
 * Keeps the device's latest position by polling the platform's last known locations on a timer,
 * and turns that position into a GPS_Info record on request. The constructor starts the timer at
 * once, so Gps_task runs on the timer thread while GetGPSData is called from other threads. The
 * volatile loc field is the only state they share, and the task only swaps that reference, never
 * changing an object once stored. Each tick prefers a GPS fix, falls back to a network fix, and
 * replaces the kept fix only when the new one passes IsHaveGood. cancel stops the timer.
 */
package com.belmevex.workhour.gps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.data.global.Tools;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GPS_Run {
    Timer timer_GPS = new Timer();
    /**
     * Last accepted fix. It stays null until a tick finds one, and until then GetGPSData reports
     * status V with zeros.
     */
    volatile Location loc=null;
    Context context;
    Criteria criteria;
    /**
     * Accuracy limit in metres, as returned by Location.getAccuracy, below or at which a fix
     * counts as good.
     */
    int intRange = 50;
    private LocationManager GPS_Manager;

    public GPS_Run(Context context) {
        this.context = context;
        GPS_Manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // The first run comes at once, then one every GlobalData.intlocationSec seconds; e.g. 5
        // gives a 5000 ms period. A value of zero or less makes schedule throw.
        timer_GPS.schedule(Gps_task, 0, GlobalData.intlocationSec * 1000);
    }

    public GPS_Info GetGPSData(String strWarm) {
        GPS_Info info = new GPS_Info();
        info.unicode = GlobalData.strSendUnicode;
        info.mobileImei = GlobalData.UUID;
        info.warm = strWarm;
        // One read of the kept fix, so position and speed come from the same one.
        Location loc = this.loc;

        String datetime = Tools.getUTCTime("ddMMyy HHmmss");
        String[] dt = datetime.split(" ");
        if (dt.length > 1) {
            info.time = dt[1];
            info.date = dt[0];
        }
        // With no fix yet, zeros are sent with status "V"; a kept fix gives status "A". Locale.US keeps
        // the decimal point whatever default locale setLocale chose ("vi" would write commas).
        if (loc == null) {
            info.gpsy = String.format(Locale.US, "%.6f", (double) 0);
            info.gpsx = String.format(Locale.US, "%.6f", (double) 0);
            info.speed = String.format(Locale.US, "%.1f", (double) 0);
            info.direction = String.format(Locale.US, "%.1f", (double) 0);
            info.status = "V";
        } else {
            info.gpsy = String.format(Locale.US, "%.6f", loc.getLatitude());
            info.gpsx = String.format(Locale.US, "%.6f", loc.getLongitude());
            // Location speed is in metres per second and is scaled by 1.9426, so 10 m/s is written
            // as 19.4.
            info.speed = String.format(Locale.US, "%.1f", loc.getSpeed() * 1.9426);
            info.direction = String.format(Locale.US, "%.1f", loc.getBearing());
            info.status = "A";
        }
        return info;
    }

    private TimerTask Gps_task = new TimerTask() {
        @Override
        public void run() {

            try {

                // Without fine or coarse permission the tick ends and leaves the kept fix as it
                // was.
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Tools.setLog("LOCATION", "Permission fail");
                    return;
                }

                Location loc_now = GPS_Manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                // A GPS fix worse than intRange, e.g. 80 m, is replaced by the network provider's
                // last fix when there is one; otherwise the poor GPS fix goes on to the checks
                // below.
                if (loc_now == null || loc_now.getAccuracy() > intRange) {
                    Tools.setLog("location", "again");
                    Location loc_network = GPS_Manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (loc_network != null) {
                        loc_now = loc_network;
                    }
                }
                if (loc_now == null) {
                    Tools.setLog("location", "fail");
                    return;
                }

                // Once a fix is kept, a weak newcomer leaves the old position in place. E.g. kept
                // 30 m, new 80 m: 80 > 50 and 80 > 30, so only the new speed is taken.
                if (loc != null && !IsHaveGood(loc_now)) {
                    // A copy takes the speed, so a reader never sees the kept fix change.
                    Location kept = new Location(loc);
                    kept.setSpeed(loc_now.getSpeed());
                    loc = kept;
                    return;
                }
                // A new fix that passes the check replaces the kept one. So does the very first
                // fix, whatever its accuracy.
                loc = loc_now;
            } catch (Exception e) {
                Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
            }

        }
    };

    /**
     * Accepts a fix within intRange, or one at least as accurate as the kept fix; e.g. kept 120 m,
     * new 80 m passes. It reads the field loc, so it is only called once a fix is kept.
     */
    boolean IsHaveGood(Location location) {
        //好的判斷
        if (location.getAccuracy() <= intRange)
            return true;

        //如果差的還比目前的好
        if (location.getAccuracy() <= loc.getAccuracy())
            return true;
        return false;
    }

    /**
     * Stops further ticks; the kept fix can still be read through GetGPSData.
     */
    public void cancel(){
        timer_GPS.cancel();
    }

}
