/*
 * Runs a foreground service that sends the device position to the GPS server at intervals and
 * holds the CPU awake meanwhile. onCreate builds a GPS_Socket and a GPSListener. With location
 * permission it then subscribes the listener to network and GPS updates, checks provider state,
 * starts the send timer, takes a partial wake lock, creates a GPS_Run poller and posts the
 * notification; without permission it stops after the socket and listener. Each timer tick makes
 * sure the socket is connected, checks the battery and sends a GPS_Info taken from GPS_Run, then
 * resends stored rows once a live send succeeds. onDestroy stops the timers and, on a separate
 * thread, sends a closing record, unsubscribes the listener and releases the wake lock.
 */
package com.belmevex.workhour.gps;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.main.CloseActivity;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.data.global.Tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GPS_Service extends Service {
    Timer timer_GPS = new Timer();
    /**
     * Set by the first GpsSend call, whether or not the send succeeds. Only then does
     * GPS_Runnable_Stop send its closing record.
     */
    Boolean Sendfirst = false;
    private final IBinder mBinder = new LocalBinder();
    String CHANNEL_ID = "channel-ID";   //給通知頻道的ID
    String channelName = "Channel-Name";    //給通知的名稱
    int notificationId = 1;
    /**
     * Taken once in onCreate and held until GPS_Runnable_Stop releases it.
     */
    PowerManager.WakeLock wakeLock = null;  //不休眠鎖

    private GPSListener GPS_Listener;

    GPS_Socket gPS_Socket;
    /**
     * GPSListener sets each flag when an update from that provider arrives, and every tick clears
     * both in its finally block. So each flag marks an update since the last tick.
     */
    Boolean GPS_Now = false;
    Boolean Network_Now = false;
    Boolean GPS_Enabled = false;
    Boolean Network_Enabled = false;
    Double dbGPSX = 0.0;
    Double dbGPSY = 0.0;
    int Distance;
    Boolean stopgps = false;
    /**
     * Source of every GPS_Info sent. It is created in onCreate after the timer is scheduled; the
     * first tick comes 3000 ms later.
     */
    GPS_Run run;
    private LocationManager GPS_Manager;

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Tools.setLog("GPS_Service", "onTaskRemoved");
    }


    /**
     * Runs on the timer thread. CheckConn may block for 3000 ms while a reconnect starts; the
     * battery check and a send with code 004008 follow.
     */
    private TimerTask Gps_task = new TimerTask() {
        @Override
        public void run() {
            try {
                if (!GlobalData.blnSocketSetClose) {
                    //確認網路是否連通
                    gPS_Socket.CheckConn();
                    //確認電量是否過低
                    CheckStatus();
                    GpsSend("004008");
                } else {
                    Log.d("eup","Gps_task88");
                    // Once the global flag is set, e.g. by the server reply handled in GPS_Socket,
                    // the next tick stops the service and ends the process.
                    stopGPS_Service();
                }
            } catch (Exception e) {
                Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
            } finally {
                GPS_Now = false;
                Network_Now = false;
            }
        }
    };

    /**
     * Lets a client bound in the same process reach the service object directly through onBind.
     */
    public class LocalBinder extends Binder {
        public Service getService() {
            return GPS_Service.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Tools.setLog("GPS_Service", "onBind");
        return mBinder;
    }

    @Override
    public boolean stopService(Intent name) {
        Tools.setLog("GPS_Service", "stopService");
        return super.stopService(name);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbGPSY = dbGPSX = 0.0;
        gPS_Socket = new GPS_Socket(this);

        //GPS 設定
        GPS_Manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        GPS_Listener = new GPSListener();

        if (ActivityCompat.checkSelfPermission(GPS_Service.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(GPS_Service.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Tools.setLog("GPS_Service", "Permission fail");
            return;
        }
        // Both providers report to GPSListener at most every 1000 ms and after 1 m of movement.
        // The listener only records which provider reported; the positions sent come from GPS_Run.
        GPS_Manager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 1000, 1, GPS_Listener);
        GPS_Manager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 1000, 1, GPS_Listener);

        checkGPSEnable();
        // The first tick comes after 3000 ms, then one every GlobalData.intSendGPS seconds; e.g.
        // 30 gives 30000 ms. A value of zero or less makes schedule throw.
        timer_GPS.schedule(Gps_task, 3000, GlobalData.intSendGPS * 1000);

        //設定不休眠鎖 使事件可在背景執行
        acquireWakeLock();
        Distance = 50;

        run = new GPS_Run(this);

        setNotification();

    }

    void setNotification() {
        //設定Intent
        Intent jumpIntent = new Intent(this, CloseActivity.class);
        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so a
        // tap opens CloseActivity with this new intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, -1,
                jumpIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        //判斷android 版本API是否26以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Creating a channel with an ID that already exists only updates that channel, so
            // calling this again does not add channels.
            mChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            // 開啟指示燈，如果裝置有的話。
            mChannel.enableLights(true);
            // 設定指示燈顏色
            mChannel.setLightColor(Color.RED);
            // 設定是否應在通知面板中顯示此頻道的通知標誌
            mChannel.setShowBadge(true);
            //設定頻道描述
            mChannel.setDescription(getString(R.string.app_name));
            //設置是否在鎖屏顯示
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            //建立頻道
            notificationManager.createNotificationChannel(mChannel);

            //創建通知
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name)+"-"+GlobalData.res.getString(R.string.positioning)+"："+GlobalData.strSHowCarNumber)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.logo);
            // The fixed id 1 makes each call replace the same notification; startForeground needs
            // a nonzero id.
            startForeground(notificationId, builder.build());
        } else {
            Notification notification = new Notification.Builder(GPS_Service.this)
                    .setContentTitle(getString(R.string.app_name)+"-"+GlobalData.res.getString(R.string.positioning)+"："+GlobalData.strSHowCarNumber)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.logo).build();
            startForeground(notificationId, notification);
        }
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it. The restart
        // delivers a null intent, which this method ignores.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Tools.setLog("GPS_Service", "onDestroy");
        // Timers are cancelled first so that no new ticks start once the closing steps begin.
        timer_GPS.cancel();
        // run is null when onCreate stopped early for lack of location permission.
        if (run != null) run.cancel();
        stopgps = true;
        // The closing send writes to the network, which Android forbids on the main thread where
        // onDestroy runs, so it gets its own thread.
        Thread stopthread = new Thread(new GPS_Runnable_Stop());
        stopthread.start();
        super.onDestroy();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        Tools.setLog("GPS_Service", "unbindService");
        super.unbindService(conn);
    }

    public void stopGPS_Service() {
        // stopSelf leads to onDestroy, but System.exit ends the whole process right after.
        stopSelf();
        Tools.setLog("GPS_Service", "stopGPS_Service");
        System.exit(0);
    }

    /**
     * Converts millionths of a degree into whole degrees followed by minutes. E.g. 121500000 gives
     * 121.5, so 121 and 0.5 * 60 = 30, returning "12130.0000". The fraction is rounded to six
     * places before scaling. Both formats use a decimal point whatever the default locale.
     */
    public String ConvertGPS(int num) {
        String GPS = "";
        DecimalFormat df = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
        DecimalFormat df2 = new DecimalFormat("00.0000", DecimalFormatSymbols.getInstance(Locale.US));

        Double douGPS = Double.valueOf(num) / 1000000;
        // Floor keeps the fraction positive for negative input. E.g. -121500000 gives -121.5,
        // floor -122 and fraction 0.5, so the result is "-12230.0000".
        int degrees = (int) Math.floor(douGPS);
        douGPS = douGPS - degrees;
        // Rounding goes through the US-formatted string so that Double.valueOf can parse it back;
        // e.g. 0.1234567 becomes 0.123457.
        douGPS = Double.valueOf(df.format(douGPS));
        douGPS = douGPS * 60;

        // Degrees get no padding, while minutes always have two integer digits; e.g. 5.05 gives 5
        // and 3.0, written "503.0000".
        GPS = String.valueOf(degrees) + df2.format(douGPS);
        return GPS;
    }

    //這邊得到手機位置，在調用傳送
    private void GpsSend(String strWarm) {

        boolean isSend;
        try {
            Sendfirst = true;
            // GetGPSData builds the record from GPS_Run's kept fix. Because a failed live send is
            // stored by SendGPS, the backlog is replayed only after a live send gets through.
            isSend = gPS_Socket.SendGPS(run.GetGPSData(strWarm));
            if (isSend == true) {
                if (CheckGpsLog() == true) {
                    gPS_Socket.SendGPSLog();
                }
            }
        } catch (Exception e) {
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
        }
    }

    /**
     * Reports whether tb_GPS_Log holds any row. The cursor is closed before returning.
     */
    private Boolean CheckGpsLog() {
        boolean isLog = false;
        Cursor cur = GlobalData.DBData.GetList("tb_GPS_Log");
        int count = cur.getCount();
        cur.close();
        if (count != 0) isLog = true;
        return isLog;
    }

    //GPS開啟確認
    private void checkGPSEnable() {
        // Called at start and whenever a provider is turned on or off. It only logs an error when
        // GPS is off, with a different message depending on whether network location is still on.
        try {
            GPS_Enabled = GPS_Manager.isProviderEnabled(LocationManager.GPS_PROVIDER);  //判斷GPS是否正常啟動
            Network_Enabled = GPS_Manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);  //判斷網路訊號是否正常啟動
            //如果GPS功能未開啟
            if (!GPS_Enabled) {
                //記錄定位功能未開啟
                if (Network_Enabled) {
                    Exception e = new Exception("GPS定位關閉中");
                    Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
                } else {
                    Exception e = new Exception("無定位功能");
                    Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
                }
            }
        } catch (Exception e) {
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
        }
    }

    //背景不休眠模式
    private void acquireWakeLock() {
        // The null check keeps the service to a single lock even if this is called again.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running with the screen off. It has no timeout and
            // stays held until releaseWakeLock.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PostLocationService");
            if (null != wakeLock) wakeLock.acquire();
        }
    }

    //解除不休眠模式
    private void releaseWakeLock() {
        try {
            Log.d("eup", "releaseWakeLock");
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
        }
    }

    //GPS Listener function
    private class GPSListener implements LocationListener {

        public void onLocationChanged(Location location) {
            // Provider names are compared in lower case against the LocationManager constants.
            // Updates from any other provider set neither flag.
            if (location.getProvider().toLowerCase().equals(LocationManager.NETWORK_PROVIDER)) {
                Network_Now = true;
            } else if (location.getProvider().toLowerCase().equals(LocationManager.GPS_PROVIDER)) {
                GPS_Now = true;
            }
        }

        public void onProviderDisabled(String provider) {
            checkGPSEnable();
        }

        public void onProviderEnabled(String provider) {
            checkGPSEnable();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Closing steps started by onDestroy. The final record with code 004000 is sent only if a send
     * was tried before. The finally block unsubscribes the listener and releases the lock even
     * when the send throws.
     */
    public class GPS_Runnable_Stop implements Runnable {
        @Override
        public void run() {
            try {
                if (Sendfirst) {
                    Tools.setLog("GPS_Service" , "熄火訊號");
                    GpsSend("004000");
                }
            } catch (Exception e) {
                Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
            } finally {
                GPS_Manager.removeUpdates(GPS_Listener);
                releaseWakeLock();
            }
        }
    }

    //確認電源狀態
    public void CheckStatus() {

        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
        // after registering and then unregisters itself. Each call is therefore a one-shot check,
        // and every tick registers a new receiver.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int level = -1;
                if (rawlevel >= 0 && scale > 0) {
                    // E.g. level 45 on scale 50 gives 90. With either extra missing, level stays
                    // -1, which counts as low.
                    level = rawlevel * 100 / scale;
                }
                intbattery = level;
                // Below 10 percent the global state is marked lowbattery and MainActivity is
                // brought up. NEW_TASK is needed because the start comes from a receiver, not an
                // activity.
                if (intbattery < 10) {
                    Tools.setLog("電池", "電量不足");
                    GlobalData.mobileGPSType = GlobalData.MobileGPSType.lowbattery;

                    Intent i = new Intent(context, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Last battery percent read by CheckStatus; it is 100 until the first reading.
     */
    int intbattery = 100;

}
