/*
 * Robolectric tests of the breathalyzer screen, driven through AlcoholScreen helpers. The helpers
 * open the screen from a main screen, connect a stub Breathalyzer by address and name, and wait
 * for the stub server or a started activity. The tests cover uploading a result with its photo and
 * car, device warnings and the relaunch after a lost link, and a preference cache of
 * server-checked device names. They also cover refusing unknown names, the car spinner, camera
 * loss, parcelling history records, the history tab, the guide and the side menu. The server
 * tables outlive a single test, so checks compare row counts before and after.
 */
package com.belmevex.workhour.activities.alcohol;

import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.click;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.connect;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.main;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.open;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.settle;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.start;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.waitFor;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.waitForServer;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.detail.DetailDriverAlcoholActivity;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.data.DataManager;
import com.belmevex.workhour.data.network.model.request.InsertPhysiologicalDataRequest;
import com.belmevex.workhour.data.network.model.response.HistoryResponse;
import com.belmevex.workhour.dialogs.AlcoholAlertDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubdevice.Breathalyzer;
import stubserver.ServletServer;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AlcoholActivityTest {
    static {
        // The static block starts the servers once, when the class loads, before the first screen
        // sends a request.
        StubServers.startAll();
    }

    @Before
    public void phone() {
        // Runs before every test, so whatever phone() prepares is in place before any screen
        // starts.
        AlcoholScreen.phone();
    }

    @Test
    public void aTestUploadsTheResultWithThePhotoForTheChosenCarAndOpensItsRecord() throws Exception {
        // With a last argument of 1 the driver may choose the car, which is why the spinner is
        // changed next.
        AlcoholActivity screen = start(open(main(), "1001", 1, 1)).get();
        // The driver picks the second car of the list (row 0 is the empty choice).
        ((Spinner) screen.findViewById(R.id.License_Plate)).setSelection(2);
        // ALC0001 is a name the server accepts, unlike ALC7777 in the refusal tests.
        Breathalyzer device = connect("00:11:22:33:44:01", "ALC0001");
        // The Alcohol table keeps rows from earlier tests, so the count now gives the index of the
        // new record.
        int stored = ServletServer.table("Alcohol").size();

        // 0.53 times 100 comes out just under 53 in float.
        device.blow(53);
        // The assertions below the wait depend on the upload having finished by the time the
        // record screen is started.
        Intent detail = waitForStarted(screen, DetailDriverAlcoholActivity.class);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.result_layout).getVisibility());
        assertEquals("0.53", text(screen, R.id.number_measure_alcohol));
        // The blood figure is derived by the screen from the same reading: 53 gives 0.11.
        assertEquals("0.11", text(screen, R.id.number_measure_alcohol_blood));
        // The reading counts as not standard, matching IsStandard false in the stored record.
        assertEquals(screen.getString(R.string.text_dont_standard), text(screen, R.id.description_center_textview));
        assertTrue(screen.findViewById(R.id.description_center_textview).isShown());

        JsonArray table = ServletServer.table("Alcohol");
        assertEquals(stored + 1, table.size());
        JsonObject record = table.get(stored).getAsJsonObject();
        // The stored concentration is the integer hundredths, 53 for 0.53, not the float.
        assertEquals(53, record.get("AlcoholConcentration").getAsInt());
        assertEquals(false, record.get("IsStandard").getAsBoolean());
        assertEquals(1, record.get("UsageCount").getAsInt());
        assertEquals("ALC0001", record.get("DeviceID").getAsString());
        // Row 2 of the spinner is the second car, XYZ-5678 with code U000002, because row 0 is the
        // empty choice.
        assertEquals("XYZ-5678", record.get("CarNumber").getAsString());
        assertEquals("U000002", record.get("Car_Unicode").getAsString());
        byte[] photo = Base64.decode(record.get("DriverImage").getAsString(), Base64.DEFAULT);
        // FF D8 is the JPEG start-of-image marker, so the Base64 photo must decode to a JPEG.
        assertTrue("the photo is a JPEG", photo.length > 2 && (photo[0] & 0xFF) == 0xFF && (photo[1] & 0xFF) == 0xD8);

        assertTrue(detail.getBooleanExtra("ViewResult", false));
        // The record screen is built from the captured intent, so it must show the name, car,
        // reading and photo from what the alcohol screen started it with.
        DetailDriverAlcoholActivity opened = Robolectric.buildActivity(DetailDriverAlcoholActivity.class, detail).setup().get();
        assertEquals("Test Driver", text(opened, R.id.driver_name));
        assertEquals("XYZ-5678", text(opened, R.id.license_plate));
        // This screen puts a space before the unit, unlike the history row's 0.12mg/L.
        assertEquals("0.53 mg/L", text(opened, R.id.alcohol_concentration));
        assertEquals(screen.getString(R.string.text_dont_standard), text(opened, R.id.status_alcohol));
        assertNotNull(photoOf(opened));
    }

    @Test
    public void theDeviceWarningsShowAndALostConnectionRelaunchesTheScreen() throws Exception {
        // The intent is kept so its extras can be compared with those of the relaunched screen.
        Intent intent = open(main(), "1001", 1, 0);
        AlcoholActivity screen = start(intent).get();
        Breathalyzer device = connect("00:11:22:33:44:02", "ALC0001");

        device.noBlow();
        // The no-blow report must make the warning visible and also fill the centre description.
        waitFor("the no-blow warning", () -> screen.findViewById(R.id.warnning_no_blow).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.text_warnning_no_blow), text(screen, R.id.description_center_textview));
        assertTrue(screen.findViewById(R.id.description_center_textview).isShown());

        // 1.02 V with the device's low flag: 3 %.
        device.sendBattery(102, true);
        waitFor("the low-battery alert", () -> ShadowDialog.getLatestDialog() instanceof AlcoholAlertDialog);
        // The percent is checked after the alert appears, so the screen has handled the battery
        // message by then.
        assertEquals("3", text(screen, R.id.battery_percent));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.BatteryLow), text(alert.findViewById(R.id.alert_content)));

        // 2001 uses is past the point where the usage warning shows.
        device.sendUsageCount(2001);
        waitFor("the usage count", () -> "2001".equals(text(screen, R.id.Number_use_alcohol)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.warnning_usage_textview).getVisibility());

        device.disconnect();
        // A lost link finishes this screen and starts a fresh copy of it.
        waitFor("the screen to close", screen::isFinishing);
        Intent again = AlcoholScreen.nextStarted(screen, AlcoholActivity.class);
        assertNotNull("the screen was not started again", again);
        // FLAG_ACTIVITY_FORWARD_RESULT passes the result request on, so the new screen answers the
        // activity that opened the first one.
        assertTrue("the new screen answers the caller", (again.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertEquals("1001", again.getStringExtra("DriverID"));
        assertEquals(intent.getStringExtra("ListCar"), again.getStringExtra("ListCar"));
    }

    @Test
    public void aNewDeviceNameIsCheckedWithTheServerAndThenTrustedForADay() throws Exception {
        // The cache is a JSON array of BarCode and date entries, stored under the same key in the
        // BarCodeListNew preferences file.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BarCodeListNew", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        JsonArray cached = new JsonArray();
        // The entry is 25 hours old, more than a day, so the name is due for a new check.
        cached.add(barCode("ALC0002", now - TimeUnit.HOURS.toMillis(25)));
        // commit writes synchronously, so the seeded entry is there when the screen reads it.
        prefs.edit().putString("BarCodeListNew", cached.toString()).commit();

        ActivityController<AlcoholActivity> screen = start(open(main(), "1001", 1, 0));
        Breathalyzer device = connect("00:11:22:33:44:03", "ALC0002");
        waitForServer();
        JsonArray list = JsonParser.parseString(prefs.getString("BarCodeListNew", "")).getAsJsonArray();
        // The list still has one entry, so the stale entry was renewed, not joined by a second
        // one.
        assertEquals(1, list.size());
        assertEquals("ALC0002", list.get(0).getAsJsonObject().get("BarCode").getAsString());
        // The date is read with Gson's default Date form, the same form barCode writes.
        Date checked = new Gson().fromJson(list.get(0).getAsJsonObject().get("date"), Date.class);
        assertTrue("the entry was renewed", checked.getTime() > now - TimeUnit.MINUTES.toMillis(1));

        // The link drops, the screen opens again and finds the same device: the name is not
        // checked again (a check would add an entry).
        device.disconnect();
        Intent again = AlcoholScreen.nextStarted(screen.get(), AlcoholActivity.class);
        // The old screen goes through pause, stop and destroy before the relaunched one starts, so
        // only one screen is alive at the reconnect.
        screen.pause().stop().destroy();
        start(again);
        connect("00:11:22:33:44:03", "ALC0002");
        waitForServer();
        // The cache string is unchanged, date included, so the fresh name was not checked again.
        assertEquals(list.toString(), prefs.getString("BarCodeListNew", ""));
    }

    @Test
    public void anUnknownDeviceNameIsRefused() throws Exception {
        AlcoholActivity screen = start(open(main(), "1001", 1, 0)).get();
        connect("00:11:22:33:44:04", "ALC7777");
        // The refusal follows a server answer, so the test waits for it instead of asserting at
        // once.
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        // The screen fills the xxx placeholder in noteuppro with the device name.
        assertEquals(screen.getString(R.string.noteuppro).replace("xxx", "ALC7777"), shadowOf(refusal).getMessage().toString());
        // A refused name is not cached: the key stays absent and reads as the empty default.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("BarCodeListNew", Context.MODE_PRIVATE)
                .getString("BarCodeListNew", ""));
    }

    @Test
    public void aMessageClosedWithBackDoesNotSilenceTheNextOne() throws Exception {
        Intent intent = open(main(), "1001", 1, 1);
        // With no car chosen, the screen asks for a vehicle as soon as it starts.
        intent.putExtra("CarNumber", ""); // no car chosen yet
        AlcoholActivity screen = start(intent).get();
        String select = screen.getString(R.string.select_the_vehicle);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(select, shadowOf(pick).getMessage().toString());
        // Back dismisses the first prompt without using its button, and the screen must still be
        // able to show it again.
        pick.onBackPressed();
        connect("00:11:22:33:44:07", "ALC0001");
        // The connect brings the prompt a second time, so two shown dialogs carry the select text.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && select.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
    }

    @Test
    public void aRefusalThatComesAfterTheScreenStoppedStillNamesTheDevice() throws Exception {
        ActivityController<AlcoholActivity> screen = start(open(main(), "1001", 1, 0));
        // The server answers one request at a time: this one holds the device check back.
        Semaphore hold = new Semaphore(0);
        // The callback blocks until hold is released, so the device check queued behind this
        // request cannot be answered yet.
        DataManager.getInstance().getNetworkHelper().CheckAlcoholBarCode("", (reply, error) -> hold.acquireUninterruptibly());
        try {
            connect("00:11:22:33:44:05", "ALC7777");
            // The screen stops while the check is held, so the refusal reaches a stopped screen.
            screen.pause().stop();
        } finally {
            // Released in finally, so a failing connect cannot leave later requests stuck behind
            // the held one.
            hold.release();
        }
        // The history's progress dialog is an AlertDialog too.
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The late refusal must still put the device name into the message.
        assertEquals(screen.get().getString(R.string.noteuppro).replace("xxx", "ALC7777"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFixedCarIsSelectedEvenOffTheListOrAfterAnotherDriversChoice() throws Exception {
        MainActivity main = main();
        // A driver free to choose takes the second car; the screen keeps that row for the next one.
        ActivityController<AlcoholActivity> other = start(open(main, "1002", 1, 1));
        ((Spinner) other.get().findViewById(R.id.License_Plate)).setSelection(2);
        other.pause().stop().destroy();

        // With a last argument of 0 the car is fixed, and ABC-1234 is selected, not row 2 left by
        // the other driver.
        assertEquals("ABC-1234", car(start(open(main, "1001", 1, 0)).get()));
        Intent offList = open(main, "1001", 1, 0).putExtra("CarNumber", "KLM-0003").putExtra("CarUnicode", "U000003");
        // KLM-0003 is not in the car list, yet it must still be shown as the selection.
        assertEquals("KLM-0003", car(start(offList).get()));
        // The screens' history requests are answered, and their progress dialogs closed, here.
        waitForServer();
        settle();
    }

    @Test
    public void withTheCameraRefusedTheScreenSurvivesTurningAndLeaving() throws Exception {
        DevicePolicyManager policy = RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(RuntimeEnvironment.getApplication(), "Admin");
        shadowOf(policy).setActiveAdmin(admin);
        // The fake admin must be active before setCameraDisabled takes effect, so the screen
        // starts without a camera.
        policy.setCameraDisabled(admin, true);
        ActivityController<AlcoholActivity> screen = start(open(main(), "1001", 1, 0));

        // A copy of the current configuration with only the orientation changed stands for turning
        // the phone.
        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(turned);
        // Device messages must still reach the screen after the rotation recreated it.
        connect("00:11:22:33:44:06", "ALC0001").noBlow();
        waitFor("the no-blow warning", () -> screen.get().findViewById(R.id.warnning_no_blow).getVisibility() == View.VISIBLE);
        // Leaving the screen and coming back destroys and creates its surface again.
        SurfaceView view = screen.get().findViewById(R.id.cameraView);
        // Exactly one surface callback may be registered after the rotation.
        assertEquals(1, shadowOf(view).getFakeSurfaceHolder().getCallbacks().size());
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            // Destroying and creating the surface again stands for leaving and coming back; with
            // the camera disabled neither call may throw.
            callback.surfaceDestroyed(view.getHolder());
            callback.surfaceCreated(view.getHolder());
        }
    }

    @Test
    public void aHistoryRecordKeepsEveryFieldThroughAParcel() {
        // The constructor sets the name, reading and time; the setters fill the other fields the
        // parcel must carry.
        HistoryResponse record = new HistoryResponse("Test Driver", 0.12f, "2024-05-01 08:00:00");
        record.setDriverID(1077);
        record.setCarUnicode("U000001");
        record.setCust_id("C001");
        record.setCheckSlop(240);
        record.setNowSlop(300);
        record.setCheckTemp(250);
        record.setNowTemp(251);
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so the parcel is rewound before CREATOR reads
        // it.
        parcel.setDataPosition(0);
        HistoryResponse copy = HistoryResponse.CREATOR.createFromParcel(parcel);
        // All seven fields are checked in one assertion, so a failure shows every value at once.
        assertEquals(Arrays.asList(1077, "U000001", "C001", 240, 300, 250, 251), Arrays.asList(copy.getDriverID(),
                copy.getCarUnicode(), copy.getCust_id(), copy.getCheckSlop(), copy.getNowSlop(), copy.getCheckTemp(), copy.getNowTemp()));
    }

    @Test
    public void theHistoryListsTheChosenSpanAndARowOpensItsRecordWithThePhoto() throws Exception {
        // Stores a standard test for driver 1077 with reading 12 and usage count 42, so the
        // history has one row to list.
        storeTest("1077", 12, true, 42);
        AlcoholActivity screen = start(open(main(), "1077", 1, 0)).get();

        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        ((Spinner) screen.findViewById(R.id.option_history_spinner)).setSelection(2); // "30 days"
        // Changing the tab and the span sends a history request, and the server answers it here.
        waitForServer();
        RecyclerView list = screen.findViewById(R.id.history_recycler_view);
        // Rows appear only after the adapter is filled and laid out, so the wait is on the child
        // views.
        waitFor("the history rows", () -> list.getChildCount() > 0);

        JsonObject asked = ServletServer.lastRequest("GetAlcoholHistory");
        assertEquals(1077, asked.get("DriverId").getAsInt());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Start and end must be exactly 30 days apart in the yyyy-MM-dd HH:mm:ss form the request
        // carries.
        long span = format.parse(asked.get("EndTime").getAsString()).getTime() - format.parse(asked.get("StartTime").getAsString()).getTime();
        assertEquals(TimeUnit.DAYS.toMillis(30), span);

        // Only the stored test falls in the span for driver 1077.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        // The row shows 12 as 0.12mg/L, with no space before the unit.
        assertEquals("0.12mg/L", text(row.findViewById(R.id.history_alcohol_textview)));
        // The row's driver-name view carries the standard status text.
        assertEquals(screen.getString(R.string.text_standard), text(row.findViewById(R.id.driver_name_textview)));

        // tap sends a down and an up at the row's centre through the list, the way a finger would.
        tap(list, row);
        Intent detail = waitForStarted(screen, DetailDriverAlcoholActivity.class);
        DetailDriverAlcoholActivity record = Robolectric.buildActivity(DetailDriverAlcoholActivity.class, detail).setup().get();
        JsonArray table = ServletServer.table("Alcohol");
        // The record screen shows the time exactly as the server stored it on the newest row.
        assertEquals(table.get(table.size() - 1).getAsJsonObject().get("Time").getAsString(), text(record, R.id.test_time));
        assertEquals("0.12 mg/L", text(record, R.id.alcohol_concentration));
        assertEquals(screen.getString(R.string.text_standard), text(record, R.id.status_alcohol));
        // The usage count 42 is followed by a suffix character.
        assertEquals("42次", text(record, R.id.detector_usage));
        assertNotNull(photoOf(record));
    }

    @Test
    public void theGuideButtonOpensTheIntroductionInTheDriversLanguage() throws Exception {
        AlcoholActivity screen = start(open(main(), "1001", 1, 0)).get();
        click(screen, R.string.introduction);
        Intent intent = AlcoholScreen.nextStarted(screen, IntroductionActivity.class);
        assertNotNull(intent);

        IntroductionActivity guide = Robolectric.buildActivity(IntroductionActivity.class, intent).setup().get();
        ImageView image = guide.findViewById(R.id.introduction_img);
        // The image must be the English one, the language the test setup gives the driver.
        assertEquals(R.drawable.explanation_en, shadowOf(image.getDrawable()).getCreatedFromResId());
        click(guide, R.string.back);
        // Back finishes the guide instead of starting another screen.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theSideMenuSendsItsPageCallToTheWebView() throws Exception {
        AlcoholActivity screen = start(open(main(), "1001", 1, 0)).get();
        screen.findViewById(R.id.punchCard_image).performClick();
        // The menu image loads a JavaScript call into MainActivity's static web view instead of
        // starting an activity.
        assertEquals("javascript:LeftMenu.gotoIndex();", shadowOf(MainActivity.webView).getLastLoadedUrl());
    }

    private static String car(AlcoholActivity screen) {
        // The car is the text of the spinner's selected item.
        return ((Spinner) screen.findViewById(R.id.License_Plate)).getSelectedItem().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Bitmap photoOf(DetailDriverAlcoholActivity record) {
        return ((BitmapDrawable) record.findViewById(R.id.detailID).getBackground()).getBitmap();
    }

    private static JsonElement barCode(String name, long time) {
        // Builds one cache entry in the shape the screen stores: the name under BarCode and a
        // Gson-serialised Date under date.
        JsonObject entry = new JsonObject();
        entry.addProperty("BarCode", name);
        entry.add("date", new Gson().toJsonTree(new Date(time)));
        return entry;
    }

    /** A test of the driver already on the server, with a photo. */
    private static void storeTest(String driverId, int alcohol, boolean standard, int usage) {
        // A small blank bitmap compressed to JPEG stands in for the driver's photo; later checks
        // only need a photo to be present.
        Bitmap face = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        InsertPhysiologicalDataRequest test = new InsertPhysiologicalDataRequest();
        test.setCustID("C001");
        test.setDriverID(Integer.parseInt(driverId));
        test.setDriverName("Test Driver");
        test.setCarNumber("ABC-1234");
        test.setCarUnicode("U000001");
        test.setAlcoholConcentration(alcohol);
        test.setStandard(standard);
        test.setUsageCount(usage);
        test.setDriverImage(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        test.setDeviceID("ALC0001");
        test.setHaveAlcohol(true);
        AtomicBoolean stored = new AtomicBoolean();
        // The insert goes through the app's own network helper, and the flag is set only when a
        // non-null reply comes back.
        DataManager.getInstance().getNetworkHelper().requestInsertPhysiologicalData(test, (reply, error) -> stored.set(reply != null));
        waitFor("the stored test", stored::get);
    }

    private static void tap(View parent, View child) {
        // getLeft and getTop are relative to the parent, so this is the child's centre in the
        // parent's coordinates.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well inside Android's long-press timeout, so it
        // counts as a tap.
        parent.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }
}
