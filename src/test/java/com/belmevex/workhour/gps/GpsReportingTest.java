/*
 * Exercises GPS reporting from start to finish through the page's JavaScript interface. login
 * calls setGPSStatus, which logs a MobileCarLog row on the servlet stub, shows a dialog and queues
 * a GPS_Service start, and the test then builds and starts that service by hand. The running
 * service sends position lines to the GPS stub, and logout destroys it and waits until the stub
 * releases the unit. The instance fields carry one test's state from openMain through login to
 * logout. waitFor drives both clocks by sleeping and then running main-looper work.
 */
package com.belmevex.workhour.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belmevex.workhour.activities.main.CloseActivity;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.activities.main.SendToJS;
import com.belmevex.workhour.data.global.GlobalData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.GpsServer;
import stubserver.ServletServer;
import stubserver.StubServers;

/**
 * GPS reporting from login to logout. GPS_Service.stopGPS_Service ends the process (System.exit), so every
 * test ends its service through logout and waits for the server to release the car.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsReportingTest {
    static {
        StubServers.startAll();
    }

    private Application app;
    private ActivityController<MainActivity> controller;
    private SendToJS page;
    private ServiceController<GPS_Service> service;
    /**
     * Unit of the current login, kept so logout can wait for its release.
     */
    private String unit;

    @Before
    public void openMain() {
        app = RuntimeEnvironment.getApplication();
        GlobalData.DBData = null; // a new process has no database handle yet
        GlobalData.res = null; // nor the strings of a language set by the page
        // Set to 1 for these tests and put back to 30 in logout, so later code sees 30 again.
        GlobalData.intSendGPS = 1;
        // Granted up front so the service gets location access; the last test takes the first two
        // back.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The WebView's interface registered under the name Android, so calling it stands in for
        // the page's script.
        page = (SendToJS) shadowOf(MainActivity.webView).getJavascriptInterface("Android");
        page.setUserData("driver01", "123456", "1H");
    }

    @After
    public void logout() throws Exception {
        GlobalData.intSendGPS = 30;
        if (service != null) {
            service.destroy();
            service = null;
            // Waiting for the holder to clear keeps the next test's login from finding the unit
            // still held.
            waitFor(() -> GpsServer.holder(unit) == null);
        }
        controller.pause();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails after 15 seconds. Sleeping before idling gives socket and HTTP threads time to
        // post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void login(String carUnicode, String carNumber) throws Exception {
        unit = carUnicode;
        // Counted first so the row this login adds is found by index even when earlier tests left
        // rows in the table.
        int logs = ServletServer.table("MobileCarLog").size();
        page.setGPSStatus(true, carUnicode, carNumber);
        // The log row is read only after the dialog shows, at the index counted before the call.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        JsonObject log = ServletServer.table("MobileCarLog").get(logs).getAsJsonObject();
        assertEquals(carUnicode, log.get("MCL_Unicode").getAsString());
        assertEquals(1, log.get("MCL_Status").getAsInt());
        assertEquals(GlobalData.UUID, log.get("MCL_IMEI").getAsString());

        // background location asked for first
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so any permission request is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        if (asked != null && asked.requestCode == 103) { // location access refused; the app starts the service all the same
            int[] refused = new int[asked.requestedPermissions.length];
            Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
            // Answering with every permission denied takes the refused path; the service intent is
            // still expected next.
            controller.get().onRequestPermissionsResult(103, asked.requestedPermissions, refused);
        }
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(GPS_Service.class.getName(), start.getComponent().getClassName());
        // The shadow only records the start, so the service is built from that same intent and
        // onCreate and onStartCommand are run here.
        service = Robolectric.buildService(GPS_Service.class, start).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, GPS_Service.class);
        // Listing the service as running lets code that asks ActivityManager for running services
        // find it, as it would on a device.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    private static String[] lastLine(String unit) {
        List<String> lines = GpsServer.lines(unit);
        // Returning an empty array for no lines lets callers check length without a null test.
        return lines.isEmpty() ? new String[0] : lines.get(lines.size() - 1).split(",");
    }

    @Test
    public void loginReportsPositionsInTheForegroundUntilLogout() throws Exception {
        login("U000001", "ABC-1234");
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        // The title of the foreground notification ends with the car number passed to login.
        assertTrue(foreground.extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith("ABC-1234"));
        page.setLanguage("vi");

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.762622);
        fix.setLongitude(106.660172);
        fix.setAccuracy(5);
        fix.setSpeed(10);
        fix.setBearing(90);
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix through the service's own LocationManager as a GPS_PROVIDER update.
        shadowOf((LocationManager) service.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // Waiting for two A lines skips any line sent before the fix. Fields 4 to 7 then follow
        // the fix: latitude and longitude to six places, speed 10 reported as 19.4 (converted, not
        // copied) and bearing 90 as 90.0.
        waitFor(() -> GpsServer.lines("U000001").stream().filter(l -> l.contains(",A,")).count() >= 2);
        String[] line = lastLine("U000001");
        assertEquals(10, line.length);
        assertEquals("004008", line[1]);
        assertEquals("A", line[3]);
        assertEquals("10.762622", line[4]);
        assertEquals("106.660172", line[5]);
        assertEquals("19.4", line[6]);
        assertEquals("90.0", line[7]);
        assertEquals(GlobalData.UUID, line[9]);

        int logs = ServletServer.table("MobileCarLog").size();
        page.setGPSStatus(false, "U000001", "ABC-1234");
        // Turning GPS off logs a second row with status 0 and stops the service; the started queue
        // must be empty, so nothing started it again.
        waitFor(() -> ServletServer.table("MobileCarLog").size() > logs);
        JsonArray table = ServletServer.table("MobileCarLog");
        assertEquals(0, table.get(table.size() - 1).getAsJsonObject().get("MCL_Status").getAsInt());
        waitFor(() -> shadowOf(app).peekNextStartedService() == null && shadowOf(app).getNextStoppedService() != null);

        service.destroy();
        service = null;
        // Destroying the service sends a final 004000 line, after which the server no longer holds
        // the unit.
        waitFor(() -> "004000".equals(lastLine("U000001").length == 10 ? lastLine("U000001")[1] : ""));
        assertEquals(null, GpsServer.holder("U000001"));
    }

    @Test
    public void aFailedSendIsKeptAndSentAgain() throws Exception {
        login("U000002", "XYZ-5678");
        waitFor(() -> GpsServer.lines("U000002").size() >= 1);

        // the server is down for a while
        GpsServer.stop();
        // While the server is down, the unsent line is kept as one row in tb_GPS_Log.
        waitFor(() -> rows() == 1);
        GpsServer.start();
        // Once the server is back, the kept line goes out with 804008 in field 1, and its row is
        // removed afterwards.
        waitFor(() -> GpsServer.lines("U000002").stream().anyMatch(l -> l.split(",")[1].equals("804008")));
        waitFor(() -> rows() == 0);
    }

    @Test
    public void tappingThePositioningNotificationStopsReporting() throws Exception {
        login("U000003", "KLM-0003");
        shadowOf(app).clearNextStartedActivities();
        // Sending the notification's PendingIntent only records CloseActivity as the next started
        // activity, so the test creates it itself.
        shadowOf(service.get()).getLastForegroundNotification().contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(CloseActivity.class.getName(), tap.getComponent().getClassName());

        CloseActivity close = Robolectric.buildActivity(CloseActivity.class, tap).create().get();
        // Creating CloseActivity is enough to stop GPS_Service and finish the activity.
        assertEquals(GPS_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(close.isFinishing());
    }

    @Test
    public void aServiceStartedWithoutLocationAccessIsDestroyedCleanly() throws Exception {
        // Without coarse and fine location the service still starts, and destroying it must not
        // throw. service is nulled afterwards, so logout skips the holder wait.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        login("U000004", "NOP-0004");
        service.destroy();
        service = null;
    }

    private static int rows() {
        // openMain cleared DBData, so by now it has been filled in again. Closing the cursor keeps
        // repeated polling from leaking it.
        Cursor cursor = GlobalData.DBData.GetList("tb_GPS_Log");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
