/*
 * Robolectric tests of the blood pressure screen, which is opened through the web page's bridge
 * call on a fresh MainActivity. Each test picks the only band the scan lists, lets the main looper
 * run in fake time while that band measures, then checks the screen's text, colours, toasts and
 * dialogs and the stub servlet's "Blood" table. Static fields on VPOperateManager set what the
 * band reports and how it behaves; they are reset before every test. Replies from the stub servers
 * arrive on other threads, so idle() alone cannot wait for them, and waitUntil mixes real sleeps
 * with looper idling.
 */
package com.belmevex.workhour.activities.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.alcohol.IntroductionActivity;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.activities.main.SendToJS;
import com.belmevex.workhour.data.DataManager;
import com.belmevex.workhour.data.global.Setting;
import com.belmevex.workhour.data.network.model.request.InsertPhysiologicalDataRequest;
import com.evmero.protocol.VPOperateManager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServletServer;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class BloodPressureActivityTest {
    static {
        // Runs once, when the class loads, so the stub servers are up before the first test and
        // stay up for every later one.
        StubServers.startAll();
    }

    /**
     * Set by open() on each call; the start-work test later feeds the screen's result back into
     * this MainActivity, using the started intent that was kept as the request.
     */
    private MainActivity main;
    private Intent started;

    @Before
    public void setUp() {
        // The band's settings are static, so a busy or unworn band left over from an earlier test
        // would otherwise carry into this one.
        VPOperateManager.resetBand();
        // With Bluetooth on and both permissions granted, a tap on the check view goes straight to
        // the scan dialog; one test turns Bluetooth off to reach the enable request instead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    @Test
    public void measureUploadsTheReadingAndShowsIt() {
        // The readings the stub band will report; for 110 and 135/88 the screen shows both values
        // in red.
        VPOperateManager.bandHeartRate = 110;
        VPOperateManager.bandHighPressure = 135;
        VPOperateManager.bandLowPressure = 88;
        BloodPressureActivity a = open(7101, 1);

        AlertDialog scan = tapCheck(a);
        ListView rows = scan.findViewById(R.id.device_list);
        assertEquals(1, rows.getAdapter().getCount());
        TextView row = rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_name);
        // Each row reads two spaces, then the band's name, " - " and its MAC.
        assertEquals("  " + VPOperateManager.BAND_NAME + " - " + VPOperateManager.BAND_MAC, row.getText().toString());
        rows.performItemClick(null, 0, 0);
        assertFalse(scan.isShowing());
        assertEquals(a.getString(R.string.bracelet_locked) + "-" + VPOperateManager.BAND_MAC, text(a, R.id.tv_link));

        // 8000 ms of fake time lets the band's measurement run to its end; the upload's reply then
        // comes in real time, which is why waitUntil follows.
        idle(8000);
        waitUntil(() -> "110BPM".equals(text(a, R.id.tv_heart_rate)));
        assertEquals("135/88mmHg", text(a, R.id.tv_blood_pressure));
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.tv_heart_rate)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.tv_blood_pressure)).getCurrentTextColor());
        // The measure time uses the yyyy-MM-dd HH:mm:ss pattern, checked by shape because its
        // value depends on the clock.
        assertTrue(text(a, R.id.tv_measure_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(a.getString(R.string.measuring_success) + a.getString(R.string.remeasuring), text(a, R.id.tv_check));

        // The upload reached the stub servlet, which stored a row for driver 7101 with the
        // reported values.
        JsonObject stored = bloodRecord(7101);
        assertNotNull(stored);
        assertEquals(110, stored.get("HeartRate").getAsInt());
        assertEquals(88, stored.get("LowPressure").getAsInt());
        assertEquals(135, stored.get("HighPressure").getAsInt());
    }

    @Test
    public void measureForStartWorkGoesBackToThePage() {
        // Type 4 is the start-work case: the screen stores nothing and returns its reading to the
        // page instead.
        BloodPressureActivity a = open(7104, 4);
        ((ListView) tapCheck(a).findViewById(R.id.device_list)).performItemClick(null, 0, 0);
        idle(8000);

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.checkcompleted), shadowOf(done).getMessage().toString());
        // Only after the completion dialog's negative button is clicked does the screen finish,
        // with RESULT_OK, Type 4 and isBackToWebWork set.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(a.isFinishing());
        ShadowActivity result = shadowOf(a);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(4, result.getResultIntent().getIntExtra("Type", -1));
        assertTrue(result.getResultIntent().getBooleanExtra("isBackToWebWork", false));
        assertNull(bloodRecord(7104));

        // Handing the result back makes MainActivity load the page's start-work call with the
        // reading; 72, 78 and 118 are what the band reports once resetBand has run.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result.getResultIntent());
        String url = shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:PunchCardOnline.CallServletStartWork({"));
        assertTrue(url, url.contains("\"Driver_ID\":7104") && url.contains("\"HeartRate\":72")
                && url.contains("\"LowPressure\":78") && url.contains("\"HighPressure\":118"));
    }

    @Test
    public void failedUploadShowsItsError() throws Exception {
        BloodPressureActivity a = open(7103, 1);
        // Setting is touched first so that the field read below holds its working URL, which the
        // finally block puts back.
        Setting.getInstance();
        Field url = Setting.class.getDeclaredField("strServletUrl");
        url.setAccessible(true);
        Object servlet = url.get(null);
        int closedPort;
        // Port 0 gets a free port; closing the socket at once leaves nothing listening there, so
        // the upload fails with a ConnectException.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        url.set(null, "http://127.0.0.1:" + closedPort + "/EDriver_SOAP");
        try {
            ((ListView) tapCheck(a).findViewById(R.id.device_list)).performItemClick(null, 0, 0);
            idle(8000);
            // The failure is shown in a dialog whose message begins with "BloodError:" followed by
            // the exception.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("BloodError:"));
        } finally {
            // The URL is a static field shared by every test in the JVM, so it is restored even
            // when the wait fails.
            url.set(null, servlet);
        }
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertTrue(shadowOf(error).getMessage().toString().contains("ConnectException"));
        // On a failed upload the heart rate keeps its "--" placeholder and no row is stored.
        assertEquals("--BPM", text(a, R.id.tv_heart_rate));
        assertNull(bloodRecord(7103));
    }

    @Test
    public void busyOrUnwornBandStopsTheMeasurementWithItsMessage() {
        BloodPressureActivity a = open(7105, 1);
        String failed = a.getString(R.string.measuring_failure) + a.getString(R.string.remeasuring);
        // Busy from the first pick, so the measurement ends within 1500 ms with the busy toast.
        VPOperateManager.bandBusy = true;
        ((ListView) tapCheck(a).findViewById(R.id.device_list)).performItemClick(null, 0, 0);
        idle(1500);
        assertEquals(a.getString(R.string.bracelet_busy), ShadowToast.getTextOfLatestToast());
        assertEquals(failed, text(a, R.id.tv_check));

        // Still linked: the next tap measures at once. The band comes off the wrist during BP.
        VPOperateManager.bandBusy = false;
        ShadowToast.reset();
        a.findViewById(R.id.tv_check).performClick();
        // 3100 ms into the second run the screen still shows its connecting text; the band is
        // taken off during that step and the error comes within 600 ms.
        idle(3100);
        assertEquals(a.getString(R.string.conning), text(a, R.id.tv_check));
        VPOperateManager.bandWorn = false;
        idle(600);
        assertEquals(a.getString(R.string.bracelet_nofind), ShadowToast.getTextOfLatestToast());
        assertEquals(failed, text(a, R.id.tv_check));

        // The band turns busy while the heart rate is read, so BP detection reports busy.
        VPOperateManager.bandWorn = true;
        ShadowToast.reset();
        a.findViewById(R.id.tv_check).performClick();
        idle(1000);
        // Turned busy 1000 ms into the third run, while the heart rate is being read, so the next
        // step reports busy.
        VPOperateManager.bandBusy = true;
        idle(1600);
        assertEquals(a.getString(R.string.bracelet_busy), ShadowToast.getTextOfLatestToast());
        assertEquals(failed, text(a, R.id.tv_check));

        // Not worn at all: the heart detection reports a wear error.
        VPOperateManager.bandBusy = false;
        VPOperateManager.bandWorn = false;
        ShadowToast.reset();
        a.findViewById(R.id.tv_check).performClick();
        idle(500);
        assertEquals(a.getString(R.string.bracelet_nofind), ShadowToast.getTextOfLatestToast());
        assertEquals(failed, text(a, R.id.tv_check));
        assertNull(bloodRecord(7105));
    }

    @Test
    public void historyShowsTheChosenSpanNewestFirstOrNoData() throws Exception {
        BloodPressureActivity a = open(7106, 1);
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil(() -> a.getString(R.string.nodata).equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = a.findViewById(R.id.history_recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(1, spanDays());

        insert(7106, 72, 78, 118);
        // A real second apart, so the two records get different times and newest-first order can
        // be checked by comparing tv_time strings.
        Thread.sleep(1100);
        insert(7106, 110, 88, 135);
        ((Spinner) a.findViewById(R.id.option_history_spinner)).setSelection(1);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(7, spanDays());
        RecyclerView.ViewHolder newest = bind(list, 0);
        RecyclerView.ViewHolder older = bind(list, 1);
        assertEquals("110", text(newest.itemView, R.id.tv_heartrate));
        assertEquals("135/88", text(newest.itemView, R.id.tv_pressure));
        // 135/88 is shown in red, 118/78 in black.
        assertEquals(Color.RED, ((TextView) newest.itemView.findViewById(R.id.tv_pressure)).getCurrentTextColor());
        assertEquals("72", text(older.itemView, R.id.tv_heartrate));
        assertEquals("118/78", text(older.itemView, R.id.tv_pressure));
        assertEquals(Color.BLACK, ((TextView) older.itemView.findViewById(R.id.tv_pressure)).getCurrentTextColor());
        assertTrue(text(newest.itemView, R.id.tv_time).compareTo(text(older.itemView, R.id.tv_time)) > 0);
    }

    @Test
    public void disconnectUnlinksTheBand() {
        BloodPressureActivity a = open(7107, 1);
        VPOperateManager.bandWorn = false;
        ((ListView) tapCheck(a).findViewById(R.id.device_list)).performItemClick(null, 0, 0);
        idle(1500);
        assertEquals(a.getString(R.string.bracelet_locked) + "-" + VPOperateManager.BAND_MAC, text(a, R.id.tv_link));

        a.findViewById(R.id.tv_brokenlink).performClick();
        idle(300);
        assertEquals(a.getString(R.string.bracelet_unlock), text(a, R.id.tv_link));
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.tv_link)).getCurrentTextColor());
        assertEquals(a.getString(R.string.conn_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.remeasuring), text(a, R.id.tv_check));
        assertTrue(tapCheck(a).isShowing());
    }

    @Test
    public void failedConnectionUnlinksAndTheNextTapsStartOver() {
        BloodPressureActivity a = open(7110, 1);
        AlertDialog scan = tapCheck(a);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ((ListView) scan.findViewById(R.id.device_list)).performItemClick(null, 0, 0);
        idle(1000);
        assertEquals(a.getString(R.string.bluetooth_conn_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.bracelet_unlock), text(a, R.id.tv_link));

        // Bluetooth is still off: the tap asks for it, and the next tap after it is on scans.
        a.findViewById(R.id.tv_check).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(tapCheck(a).isShowing());
    }

    @Test
    public void progressRingStaysSquareInAWideSpace() {
        // At most 300 wide and 200 tall, the ring takes the smaller side for both, giving 200 by
        // 200.
        View ring = open(7111, 1).findViewById(R.id.seekCircle);
        ring.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        assertEquals(200, ring.getMeasuredWidth());
        assertEquals(200, ring.getMeasuredHeight());
    }

    @Test
    public void introductionShowsTheBloodPressureGuide() {
        BloodPressureActivity a = open(7108, 1);
        button(a, R.string.introduction).performClick();
        Intent intro = shadowOf(a).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        IntroductionActivity shown = Robolectric.buildActivity(IntroductionActivity.class, intro).setup().get();
        ImageView image = shown.findViewById(R.id.introduction_img);
        // open passes "en", so the guide shows the English image.
        assertEquals(R.drawable.bloodpressure_img_en, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backLeavesTheScreen() {
        BloodPressureActivity a = open(7109, 1);
        button(a, R.string.back).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * The page's bridge call: MainActivity.openBloodActivity builds the intent, and the screen is
     * started with it.
     */
    private BloodPressureActivity open(int driverId, int type) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "Android" is the name under which the page's script reaches the bridge.
        SendToJS bridge = (SendToJS) shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("Android");
        try {
            bridge.openBloodActivity(new JSONObject().put("cust_ID", "C001").put("CD_Name", "Test Driver")
                    .put("Car_Number", "ABC-1234").put("CD_ID", String.valueOf(driverId))
                    .put("Car_Unicode", "U000001").put("Type", type).toString(), "en", "");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Other activities may be started for a result first; they are skipped until the blood
        // pressure screen's intent comes up.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        while (!BloodPressureActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivityForResult();
        }
        started = next.intent;
        BloodPressureActivity a = Robolectric.buildActivity(BloodPressureActivity.class, started).setup().get();
        // 100 ms lets the screen finish the work it starts when it opens.
        idle(100);
        return a;
    }

    private static AlertDialog tapCheck(BloodPressureActivity a) {
        a.findViewById(R.id.tv_check).performClick();
        // The scan gets 1000 ms of fake time; its list is the latest AlertDialog, which must be
        // showing.
        idle(1000);
        AlertDialog scan = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(scan.isShowing());
        return scan;
    }

    /**
     * Stores a record through the network helper directly, not the screen, and blocks until the
     * reply, failing the test after 10 seconds.
     */
    private static void insert(int driverId, int heartRate, int low, int high) throws InterruptedException {
        InsertPhysiologicalDataRequest r = new InsertPhysiologicalDataRequest();
        r.setDriverID(driverId);
        r.setHaveBloodPressure(true);
        r.setHeartRate(heartRate);
        r.setLowPressure(low);
        r.setHighPressure(high);
        CountDownLatch done = new CountDownLatch(1);
        DataManager.getInstance().getNetworkHelper().requestInsertPhysiologicalData(r, (response, error) -> done.countDown());
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static long spanDays() {
        // Reads the last history query the stub servlet received; only driver 7106 queries history
        // in these tests.
        JsonObject request = ServletServer.lastRequest("GetBloodPressureRecord");
        assertEquals(7106, request.get("Driver_ID").getAsInt());
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        Duration span = Duration.between(LocalDateTime.parse(request.get("StartTime").getAsString(), f),
                LocalDateTime.parse(request.get("EndTime").getAsString(), f));
        // toHours truncates, so a span of 23:59:59 gives 23, 23 / 24.0 = 0.958, rounded to 1; 168
        // hours gives 7.
        return Math.round(span.toHours() / 24.0);
    }

    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        // Builds and binds a holder outside any layout pass, so a row can be read without the list
        // being laid out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    private static JsonObject bloodRecord(int driverId) {
        for (JsonElement e : ServletServer.table("Blood")) {
            // Returns the first stored row for the driver, or null when the upload never reached
            // the table.
            if (e.getAsJsonObject().get("Driver_ID").getAsInt() == driverId) return e.getAsJsonObject();
        }
        return null;
    }

    private static Button button(Activity a, int textId) {
        Button found = find(a.getWindow().getDecorView(), a.getString(textId));
        assertNotNull(found);
        return found;
    }

    /**
     * Depth first in child order, returning the first Button whose text matches; other TextViews
     * are passed over.
     */
    private static Button find(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Moves only the looper's fake clock; no real time passes, so replies from the stub servers
     * need waitUntil.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits in real time for the servlet's reply, which comes back through the main looper. */
    private static void waitUntil(BooleanSupplier done) {
        // A 15-second real-time budget; each round runs 50 ms of fake time, then sleeps 50 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            // Checked after the condition, so a success in the last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
