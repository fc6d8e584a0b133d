/*
 * Robolectric tests that drive the dispatch screen against stub servers shared by the whole class.
 * Each test opens the screen through the page's bridge, acts on its views, and then checks two
 * things: the request the stub server last received and the server's Orders table. The seed orders
 * 5001–5003 and the refusing and databaseDown flags live in the server, so every test leaves them
 * as it found them. Tests that change a status or the sequence restore it in a finally block, and
 * flags are cleared there too. Replies arrive asynchronously, so checks wait with waitUntil, which
 * pumps the main looper in real time.
 */
package com.belmevex.workhour.activities.dispath;

import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.ids;
import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.list;
import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.openDispatch;
import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.row;
import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.serverOrder;
import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.text;
import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.today;
import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.waitForReload;
import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.dialogs.DispathAbnormalDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import stubserver.ServletServer;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp") // tall enough for every row of the seed day
public class DispathActivityTest {
    static {
        // The static initializer runs when the class loads, so the stub servers are up before the
        // first test opens the screen.
        StubServers.startAll();
    }

    @Test
    public void opensFromThePageWithTodaysOrdersSplitIntoTabsShowingTheSetFields() {
        // openDispatch uses driver 1001 and returns only after both lists have bound their last
        // row, so rows can be read straight away.
        DispathActivity dispatch = openDispatch();
        assertEquals("1001", ServletServer.lastRequest("GetDispatchSetting").get("DriverID").getAsString());
        JsonObject query = ServletServer.lastRequest("GetDispatchCarOrderByDriverID");
        assertEquals("1001", query.get("DriverID").getAsString());
        // The date is sent as yyyy/MM/dd, the same pattern today() formats, so the screen asks for
        // the current day on open.
        assertEquals(today(), query.get("Date").getAsString());

        RecyclerView notFinish = list(dispatch, R.id.not_finish_recycler_view);
        RecyclerView finish = list(dispatch, R.id.finish_recycler_view);
        // Seed split: 5001 and 5002 are open and 5003 is finished. The list order itself is
        // asserted, not only membership.
        assertEquals(Arrays.asList(5001, 5002), ids(notFinish));
        assertEquals(Collections.singletonList(5003), ids(finish));

        // row() relies on the row's holder being bound; the tall qualifier keeps every seed row on
        // screen, so it is not null here.
        View first = row(notFinish, 5001);
        assertEquals("Airport Warehouse", text(first, R.id.start_address_name));
        assertEquals("3 Cargo Road", text(first, R.id.start_address));
        assertEquals(today() + " 09:00", text(first, R.id.start_time));
        assertEquals("Mr. Kao", text(first, R.id.order_number));
        assertEquals("0200000005", text(first, R.id.start_contact_phone));
        assertEquals("20 Market Street", text(first, R.id.end_address));
        // The button names the next step from the order's status. 5001 starts at status 0 and
        // shows "Accept"; 5002 is kept at 31 and shows "Arrive Pickup".
        assertEquals("Accept", text(first, R.id.button_update_status));
        assertEquals(View.VISIBLE, first.findViewById(R.id.start_address_constraintLayout).getVisibility());
        // On open, only the start section of a row is expanded; the end section stays gone until
        // its address is tapped.
        assertEquals(View.GONE, first.findViewById(R.id.end_address_constraintLayout).getVisibility());
        assertEquals("Arrive Pickup", text(row(notFinish, 5002), R.id.button_update_status));

        View done = row(finish, 5003);
        assertEquals("West Yard", text(done, R.id.start_address_name));
        assertEquals(View.GONE, done.findViewById(R.id.button_update_status).getVisibility());
        // Compare the abnormal test, where 5001 reaches this tab after a report and its abnormal
        // button is visible.
        assertEquals(View.GONE, done.findViewById(R.id.button_adnomal).getVisibility());
    }

    @Test
    public void pullingDownReloadsAndPickingADateInEitherTabLoadsThatDay() {
        DispathActivity dispatch = openDispatch();
        RecyclerView notFinish = list(dispatch, R.id.not_finish_recycler_view);

        RecyclerView.Adapter<?> before = notFinish.getAdapter();
        // pullDown puts the finger at y=5 and moves 20 steps of 40 px, an 800 px drag down, before
        // lifting.
        DispatchTestSupport.pullDown(notFinish);
        // The loading panel is checked right after the gesture, before the looper runs, so it must
        // appear synchronously.
        assertEquals(View.VISIBLE, dispatch.findViewById(R.id.loadingPanel).getVisibility());
        // The screen builds a new adapter per load, so the reload is detected by adapter identity,
        // not by content.
        waitForReload("pull reload", notFinish, before);
        waitUntil("panel hidden", () -> dispatch.findViewById(R.id.loadingPanel).getVisibility() != View.VISIBLE);
        assertEquals(Arrays.asList(5001, 5002), ids(notFinish));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Formatted like the date fields so it can be compared with their text and with the Date
        // the server receives.
        String day = new SimpleDateFormat("yyyy/MM/dd").format(yesterday.getTime());
        // Each pair is a tab's own date field and the list it reloads; both tabs are run through
        // the same steps.
        int[][] tabs = {{R.id.dispath_arrival_time, R.id.not_finish_recycler_view}, {R.id.dispath_arrival_time_finish, R.id.finish_recycler_view}};
        for (int[] tab : tabs) {
            RecyclerView shown = list(dispatch, tab[1]);
            RecyclerView.Adapter<?> old = shown.getAdapter();
            // Clicking the date field opens a DatePickerDialog, taken as the most recently shown
            // dialog.
            dispatch.findViewById(tab[0]).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForReload("orders of the picked day", shown, old);
            assertEquals(day, ((EditText) dispatch.findViewById(tab[0])).getText().toString());
            assertEquals(day, ServletServer.lastRequest("GetDispatchCarOrderByDriverID").get("Date").getAsString());
            // The seed holds no orders for yesterday, so either list reloads empty.
            assertEquals(0, shown.getAdapter().getItemCount());
        }
    }

    @Test
    public void aPullTurnedBackUpLeavesTheTouchWhereItIsAcross() {
        RecyclerView notFinish = list(openDispatch(), R.id.not_finish_recycler_view);
        long t = SystemClock.uptimeMillis();
        float x = notFinish.getWidth() / 2f;
        notFinish.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        // A first move the list takes for its own scrolling, a pull, then back up past where the pull began.
        float[] ys = {5, 45, 345, 45};
        // The loop runs ys.length − 1 = 3 times, so move is set before the assertion.
        MotionEvent move = null;
        for (int i = 1; i < ys.length; i++) {
            // Each move starts at the previous y and batches the next y. Its history holds where
            // the finger was, and its current sample holds where it is: 5→45, 45→345, 345→45.
            move = MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, ys[i - 1], 0);
            move.addBatch(t + 10 * i + 5, x, ys[i], 1, 1, 0);
            notFinish.dispatchTouchEvent(move);
        }
        // getX reads the latest sample of the last event the list handled, so this checks the
        // event still carries the finger's x after the pull was reversed.
        assertEquals(x, move.getX(), 0);
    }

    @Test
    public void theStatusButtonSendsEachNextStepWithThePositionUntilTheOrderIsFinished() {
        // Grants location and sets the last known position, so the GISX and GISY the screen sends
        // can be predicted.
        DispatchTestSupport.placeDeviceAtDriver();
        DispathActivity dispatch = openDispatch();
        RecyclerView notFinish = list(dispatch, R.id.not_finish_recycler_view);
        try {
            RecyclerView.Adapter<?> before = notFinish.getAdapter();
            row(notFinish, 5001).findViewById(R.id.button_update_status).performClick();
            waitForReload("reload after the step", notFinish, before);
            JsonObject sent = ServletServer.lastRequest("UpdateCarOrderStatus");
            assertEquals(1001, sent.get("DriverID").getAsInt());
            assertEquals(5001, sent.get("CarOrder_ID").getAsInt());
            // From status 0 the first step sent is 31.
            assertEquals(31, sent.get("Status").getAsInt());
            // Coordinates are sent as degrees × 1,000,000 cut to int. The test computes the same
            // expression, so float rounding matches: GISX is longitude and GISY is latitude.
            assertEquals((int) (DispatchTestSupport.LON * 1000000), sent.get("GISX").getAsInt());
            assertEquals((int) (DispatchTestSupport.LAT * 1000000), sent.get("GISY").getAsInt());
            assertEquals(31, serverOrder(5001, "Status"));
            assertEquals("Arrive Pickup", text(row(notFinish, 5001), R.id.button_update_status));

            StringBuilder steps = new StringBuilder();
            // Clicks until 5002 leaves the open list, with 6 as a bound so a stuck order cannot
            // loop forever. From 31 the steps are 32, 36, 33, 37, 34: five clicks.
            for (int i = 0; i < 6 && row(notFinish, 5002) != null; i++) {
                before = notFinish.getAdapter();
                row(notFinish, 5002).findViewById(R.id.button_update_status).performClick();
                waitForReload("reload after the step", notFinish, before);
                steps.append(ServletServer.lastRequest("UpdateCarOrderStatus").get("Status").getAsInt()).append(' ');
            }
            assertEquals("32 36 33 37 34 ", steps.toString());
            assertEquals(34, serverOrder(5002, "Status"));
            // Status 34 is the final step; the order moves out of the open tab, leaving only 5001.
            assertEquals(Collections.singletonList(5001), ids(notFinish));
        } finally {
            // Runs even on failure: 5001 back to 0 and 5002 back to 31, the states the other tests
            // assume.
            DispatchTestSupport.restoreStatus(5001, 0);
            DispatchTestSupport.restoreStatus(5002, 31);
        }
    }

    @Test
    public void eachAbnormalReportSendsItsOwnOrderWithReasonAndPhotoThenFinishesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the screen finds something to resolve
        // the camera intent to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        DispathActivity dispatch = openDispatch();
        RecyclerView finish = list(dispatch, R.id.finish_recycler_view);
        try {
            row(list(dispatch, R.id.not_finish_recycler_view), 5001).findViewById(R.id.button_adnomal).performClick();
            // The dialog is not assumed to be showing right after the click; the record request
            // that follows carries the clicked row's order id.
            waitUntil("the dialog", () -> abnormalDialog() != null);
            assertEquals(5001, ServletServer.lastRequest("GetAbnormal").get("CarOrder_ID").getAsInt());
            DispathAbnormalDialog dialog = abnormalDialog();

            dialog.findViewById(R.id.btn_camera).performClick();
            // The camera button starts an activity for a result; the captured intent is used to
            // deliver that result.
            ShadowActivity.IntentForResult shot = shadowOf(dispatch).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
            Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            // Returns a 40×30 red bitmap under the "data" extra, the thumbnail form a capture
            // result carries. The dialog then shows its preview.
            shadowOf(dispatch).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.abnormal_image).getVisibility());

            ((EditText) dialog.findViewById(R.id.abnormal_reason_edittext)).setText("Box crushed");
            RecyclerView.Adapter<?> before = finish.getAdapter();
            dialog.findViewById(R.id.btn_send_abnormal).performClick();
            // Sending the report also finishes the order: the server's status for 5001 becomes 34.
            waitUntil("finished", () -> serverOrder(5001, "Status") == 34);
            JsonObject report = ServletServer.lastRequest("UpdateAbnormal");
            assertEquals(1001, report.get("DriverID").getAsInt());
            assertEquals(5001, report.get("CarOrder_ID").getAsInt());
            assertEquals("Box crushed", report.get("AbnormalReason").getAsString());
            // The photo taken above goes into the report as a non-empty ImageData string.
            assertTrue(report.get("ImageData").getAsString().length() > 0);
            assertTrue(report.get("IsAbnormal").getAsBoolean());
            // The status update after the report is for the same order the dialog was opened for.
            assertEquals(5001, ServletServer.lastRequest("UpdateCarOrderStatus").get("CarOrder_ID").getAsInt());

            waitForReload("finished tab reloaded", finish, before);
            waitUntil("order in the finished tab", () -> ids(finish).contains(5001) && row(finish, 5001) != null);
            // A finished order that has a report keeps its abnormal button, unlike 5003 in the
            // first test.
            assertEquals(View.VISIBLE, row(finish, 5001).findViewById(R.id.button_adnomal).getVisibility());
            row(finish, 5001).findViewById(R.id.button_adnomal).performClick();
            waitUntil("the dialog for abnormal 5001", () -> abnormalDialog() != null);
            // Checks go through the dialog object found first, so they hold only because the same
            // dialog is shown again. For an order that already has a report, sending is disabled.
            assertFalse(dialog.findViewById(R.id.btn_send_abnormal).isEnabled());
            dialog.findViewById(R.id.x_close_dialog).performClick();

            // The next order has no record: the dialog starts empty and its report carries only what was entered for it.
            RecyclerView notFinish = list(dispatch, R.id.not_finish_recycler_view);
            // The open tab may still be rebinding after the finish, so wait until 5002's row is
            // bound.
            waitUntil("order 5002 shown", () -> ids(notFinish).contains(5002) && row(notFinish, 5002) != null);
            row(notFinish, 5002).findViewById(R.id.button_adnomal).performClick();
            waitUntil("the dialog for 5002", () -> abnormalDialog() != null);
            assertEquals(5002, ServletServer.lastRequest("GetAbnormal").get("CarOrder_ID").getAsInt());
            EditText reason = dialog.findViewById(R.id.abnormal_reason_edittext);
            // Nothing from 5001's report carries over: the reason field starts empty.
            assertEquals("", reason.getText().toString());
            assertTrue(dialog.findViewById(R.id.btn_send_abnormal).isEnabled());
            reason.setText("Road closed");
            dialog.findViewById(R.id.btn_send_abnormal).performClick();
            waitUntil("5002 finished", () -> serverOrder(5002, "Status") == 34);
            report = ServletServer.lastRequest("UpdateAbnormal");
            assertEquals(5002, report.get("CarOrder_ID").getAsInt());
            assertEquals("Road closed", report.get("AbnormalReason").getAsString());
            // No photo was taken for 5002, so the report has no ImageData key at all rather than
            // an empty one.
            assertFalse(report.has("ImageData"));
        } finally {
            DispatchTestSupport.restoreStatus(5001, 0);
            DispatchTestSupport.restoreStatus(5002, 31);
        }
    }

    @Test
    public void anAbnormalReportTheServerFailsIsToldAndLeavesTheOrderOpen() {
        DispathActivity dispatch = openDispatch();
        row(list(dispatch, R.id.not_finish_recycler_view), 5001).findViewById(R.id.button_adnomal).performClick();
        waitUntil("the dialog", () -> abnormalDialog() != null);
        DispathAbnormalDialog dialog = abnormalDialog();
        ((EditText) dialog.findViewById(R.id.abnormal_reason_edittext)).setText("Box crushed");
        int toasts = ShadowToast.shownToastCount();
        try {
            // First the server refuses the call, then the database is down. Each failure must
            // raise exactly one more toast than the baseline count.
            ServletServer.refusing = true;
            dialog.findViewById(R.id.btn_send_abnormal).performClick();
            waitUntil("told of the refused call", () -> ShadowToast.shownToastCount() == toasts + 1);
            ServletServer.refusing = false;
            ServletServer.databaseDown = true;
            dialog.findViewById(R.id.btn_send_abnormal).performClick();
            waitUntil("told of the failed call", () -> ShadowToast.shownToastCount() == toasts + 2);
        } finally {
            // Cleared even if a wait times out, so later tests see a working server.
            ServletServer.refusing = ServletServer.databaseDown = false;
        }
        assertEquals("UpdateAbnormalHistory Fail", ShadowToast.getTextOfLatestToast());
        // After both failures the dialog stays open and the order stays at status 0, so nothing
        // needs restoring.
        assertTrue(dialog.isShowing());
        assertEquals(0, serverOrder(5001, "Status"));
    }

    /**
     * Returns the first shown DispathAbnormalDialog that is still showing, skipping dismissed
     * ones, or null when none is open.
     */
    private static DispathAbnormalDialog abnormalDialog() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DispathAbnormalDialog && d.isShowing()) {
                return (DispathAbnormalDialog) d;
            }
        }
        return null;
    }

    @Test
    public void whileEditingARowDraggedByItsHandleMovesAndLeavingEditSavesTheOrder() {
        DispathActivity dispatch = openDispatch();
        RecyclerView notFinish = list(dispatch, R.id.not_finish_recycler_view);
        try {
            // This click enters edit mode; the drag handles become visible on the open rows.
            dispatch.findViewById(R.id.active_sequence).performClick();
            waitUntil("handles shown", () -> row(notFinish, 5001).findViewById(R.id.change_seq).getVisibility() == View.VISIBLE);

            View first = row(notFinish, 5001);
            View second = row(notFinish, 5002);
            View handle = first.findViewById(R.id.change_seq);
            Rect onList = new Rect();
            handle.getDrawingRect(onList);
            // Converts the handle's rect into list coordinates, so the touch lands on the handle's
            // center as the list sees it.
            notFinish.offsetDescendantRectToMyCoords(handle, onList);
            float x = onList.exactCenterX(), y = onList.exactCenterY();
            long t = SystemClock.uptimeMillis();
            notFinish.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Target y is the start plus the second row's height plus half the first. With two 200
            // px rows and the handle at 100, the drag ends at 400, past the second row.
            float to = y + second.getHeight() + first.getHeight() / 2f;
            for (int i = 1; i <= 10; i++) {
                // Ten even steps from y to the target, 20 ms apart.
                notFinish.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 10, 0));
            }
            notFinish.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, to, 0));
            // The list is reordered locally before anything is saved.
            assertEquals(Arrays.asList(5002, 5001), ids(notFinish));

            dispatch.findViewById(R.id.active_sequence).performClick();
            // Leaving edit mode saves: positions are 1-based in the new order, so 5002 gets 1 and
            // 5001 gets 2.
            waitUntil("saved", () -> serverOrder(5002, "Sequence") == 1 && serverOrder(5001, "Sequence") == 2);
            JsonArray saved = ServletServer.lastRequest("UpdateDispatchCarOrderSequence").getAsJsonArray("UpdateData");
            // Only the two open orders are sent; finished 5003 is not part of the update.
            assertEquals(2, saved.size());
            assertEquals(5002, saved.get(0).getAsJsonObject().get("CarOrderID").getAsInt());
            assertEquals(1, saved.get(0).getAsJsonObject().get("Sequence").getAsInt());
            assertEquals(5001, saved.get(1).getAsJsonObject().get("CarOrderID").getAsInt());
            assertEquals(2, saved.get(1).getAsJsonObject().get("Sequence").getAsInt());
            // Handles become INVISIBLE on leaving edit, not GONE.
            assertEquals(View.INVISIBLE, row(notFinish, 5001).findViewById(R.id.change_seq).getVisibility());

            dispatch.findViewById(R.id.active_sequence).performClick();
            ServletServer.refusing = true;
            // Enters edit mode again, then leaves it with the server refusing. told() counts every
            // such failure message shown during the test, and two are expected.
            dispatch.findViewById(R.id.active_sequence).performClick();
            waitUntil("told of both refused saves", () -> DispatchTestSupport.told("UpdateDispatchCarOrderSequence Fail") == 2);
        } finally {
            ServletServer.refusing = false;
            // Puts the server back to the seed order 5001, 5002, 5003.
            DispatchTestSupport.restoreSequence();
        }
    }

    @Test
    public void theSequenceButtonWaitsForTheLists() {
        // Set before opening, so the settings and both lists never load.
        ServletServer.refusing = true;
        try {
            // startDispatch, since openDispatch would wait for lists that never come.
            DispathActivity dispatch = DispatchTestSupport.startDispatch(1001);
            // Waits until the latest dialog is no longer showing, meaning the screen has finished
            // with the refused call.
            waitUntil("settings refused", () -> !ShadowDialog.getLatestDialog().isShowing());
            TextView label = dispatch.findViewById(R.id.textView_active_sequence);
            String before = label.getText().toString();
            dispatch.findViewById(R.id.active_sequence).performClick();
            // Without loaded lists, the sequence button does not toggle its label.
            assertEquals(before, label.getText().toString());
        } finally {
            ServletServer.refusing = false;
        }
    }

    @Test
    public void autoSequenceShowsTheTimeAndLocationOrderAndSavesIt() {
        DispathActivity dispatch = openDispatch();
        RecyclerView notFinish = list(dispatch, R.id.not_finish_recycler_view);
        try {
            RecyclerView.Adapter<?> before = notFinish.getAdapter();
            // The auto button asks the server for the time-and-location order, which for the seed
            // day is 5002 then 5001.
            dispatch.findViewById(R.id.dispath_auto_sequence).performClick();
            waitForReload("auto order", notFinish, before);
            JsonObject query = ServletServer.lastRequest("GetDispatchCarOrderOrderByTimeAndLocation");
            assertEquals("1001", query.get("DriverID").getAsString());
            assertEquals(today(), query.get("Date").getAsString());
            assertEquals(Arrays.asList(5002, 5001), ids(notFinish));
            // The screen then saves that order on its own, with the same 1-based numbering as a
            // manual save.
            waitUntil("saved", () -> serverOrder(5002, "Sequence") == 1 && serverOrder(5001, "Sequence") == 2);

            // While editing, the new rows show handles and still the sections their settings and status give.
            dispatch.findViewById(R.id.active_sequence).performClick();
            before = notFinish.getAdapter();
            dispatch.findViewById(R.id.dispath_auto_sequence).performClick();
            waitForReload("auto order while editing", notFinish, before);
            // In edit mode the reloaded rows show handles, and 5001's end section stays gone as
            // its settings and status give.
            assertEquals(View.VISIBLE, row(notFinish, 5001).findViewById(R.id.change_seq).getVisibility());
            assertEquals(View.GONE, row(notFinish, 5001).findViewById(R.id.end_address_constraintLayout).getVisibility());
            // Leaves edit mode; the finally block still puts the seed order back.
            dispatch.findViewById(R.id.active_sequence).performClick();
        } finally {
            DispatchTestSupport.restoreSequence();
        }
    }

    @Test
    public void tappingAPhoneCallsItAndTappingAnAddressOpensItsSection() {
        // The permission lets the screen place the call directly; the started intent is read back
        // from the shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        DispathActivity dispatch = openDispatch();
        View first = row(list(dispatch, R.id.not_finish_recycler_view), 5001);

        first.findViewById(R.id.tableRow2).performClick();
        // The tap starts ACTION_CALL with a tel: URI of the start contact phone shown in the row.
        Intent call = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0200000005", call.getDataString());

        View endSection = first.findViewById(R.id.end_address_constraintLayout);
        View startSection = first.findViewById(R.id.start_address_constraintLayout);
        // The section change is not assumed to be immediate, so each one is awaited.
        first.findViewById(R.id.end_address).performClick();
        waitUntil("end section open", () -> endSection.getVisibility() == View.VISIBLE);
        first.findViewById(R.id.start_address).performClick();
        waitUntil("start section closed", () -> startSection.getVisibility() == View.GONE);
    }

    @Test
    public void sideMenuSendsItsPageCallToTheWebViewAndTheTestItemLeaves() {
        DispathActivity dispatch = openDispatch();
        dispatch.findViewById(R.id.punchCard_image).performClick();
        // Menu items load a javascript: URL into the main screen's static webView; the last loaded
        // URL is checked after each tap.
        assertEquals("javascript:LeftMenu.gotoIndex();", shadowOf(MainActivity.webView).getLastLoadedUrl());
        dispatch.findViewById(R.id.signout_image).performClick();
        assertEquals("javascript:LeftMenu.signout();", shadowOf(MainActivity.webView).getLastLoadedUrl());
        dispatch.findViewById(R.id.wineTest_image).performClick();
        assertEquals("javascript:webView_connect.PhysiologicalTest(1);", shadowOf(MainActivity.webView).getLastLoadedUrl());
        // After the test item, the dispatch screen is finishing.
        assertTrue(dispatch.isFinishing());
    }
}
