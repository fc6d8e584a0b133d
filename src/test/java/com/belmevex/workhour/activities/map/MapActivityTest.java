/*
 * Exercises the map screen that a dispatch row opens, against the stub servlet server. openOnMap
 * taps an order's row in the not-finished list, checks that a MapActivity was started for result
 * code 1, and builds it from that intent. The tests then read the bottom sheet and press the
 * status, navigation, back, abnormal and menu controls. They check the requests ServletServer
 * recorded, the order status stored on the server and the result returned to dispatch. Status
 * changes and ServletServer failure flags are undone in finally blocks so later tests start from
 * the seed statuses.
 */
package com.belmevex.workhour.activities.map;

import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.list;
import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.openDispatch;
import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.row;
import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.serverOrder;
import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.text;
import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.waitForReload;
import static com.belmevex.workhour.activities.dispath.DispatchTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.dispath.DispatchTestSupport;
import com.belmevex.workhour.activities.dispath.DispathActivity;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.dialogs.DispathAbnormalDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import stubserver.ServletServer;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp") // tall enough for every row of the seed day
public class MapActivityTest {
    static {
        // Started when the class loads so dispatch and map screens find the stub servers running.
        StubServers.startAll();
    }

    /** Taps the order's row in the not-finished tab and starts the map screen it asks for. */
    private static MapActivity openOnMap(DispathActivity dispatch, int orderId, ShadowActivity.IntentForResult[] asked) {
        row(list(dispatch, R.id.not_finish_recycler_view), orderId).performClick();
        asked[0] = shadowOf(dispatch).getNextStartedActivityForResult();
        assertEquals(MapActivity.class.getName(), asked[0].intent.getComponent().getClassName());
        assertEquals(1, asked[0].requestCode);
        return Robolectric.buildActivity(MapActivity.class, asked[0].intent).setup().get();
    }

    @Test
    public void aRowOpensItsOrderWithDetailsStatusButtonAndNavigationAndBackMakesDispatchReload() {
        // Places the device at DispatchTestSupport.LAT and LON, which later appear as the route
        // start and as GISX in the status update.
        DispatchTestSupport.placeDeviceAtDriver();
        DispathActivity dispatch = openDispatch();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        MapActivity map = openOnMap(dispatch, 5002, asked);
        try {
            assertEquals(Locale.TAIWAN, map.getResources().getConfiguration().locale);
            View sheet = map.findViewById(R.id.bottom_sheet2);
            assertEquals("DSP-0002", text(map.findViewById(android.R.id.content), R.id.toolbar_title));
            assertEquals("Order No.:", text(sheet, R.id.label_order_number));
            assertEquals("ORD-0002", text(sheet, R.id.order_number));
            assertEquals("Order Detail No.:", text(sheet, R.id.label_orderdetail_number));
            assertEquals("ORD-0002-01", text(sheet, R.id.orderdetail_number));
            assertEquals("Weight:", text(sheet, R.id.label_item4));
            assertEquals("80.0", text(sheet, R.id.content_item4));
            assertEquals("4pallet", text(sheet, R.id.content_item5));
            assertEquals("Owner Two", text(sheet, R.id.end_content_detail1_value_textview));
            assertEquals("South Shop Co.", text(sheet, R.id.end_content_detail2_value_textview));
            assertEquals("1 Depot Road", text(sheet, R.id.start_address));
            assertEquals("5 Harbour Lane", text(sheet, R.id.end_address));
            assertEquals("0200000003", text(sheet, R.id.end_contact_phone));

            assertEquals("Arrive Pickup", text(sheet, R.id.button_update_status));
            // One tap moves the button from Arrive Pickup to Loaded at once, but the server store
            // is only reached later, hence the polling for status 32.
            map.findViewById(R.id.button_update_status).performClick();
            assertEquals("Loaded", text(sheet, R.id.button_update_status));
            waitUntil("status stored", () -> serverOrder(5002, "Status") == 32);
            JsonObject sent = ServletServer.lastRequest("UpdateCarOrderStatus");
            assertEquals(5002, sent.get("CarOrder_ID").getAsInt());
            assertEquals(1001, sent.get("DriverID").getAsInt());
            // GISX is the longitude in millionths cast to int; a longitude of 121.5, for example,
            // would give 121500000.
            assertEquals((int) (DispatchTestSupport.LON * 1E6), sent.get("GISX").getAsInt());

            map.findViewById(R.id.map_navigation).performClick();
            Intent route = shadowOf(map).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, route.getAction());
            // The route runs from the device's LAT,LON to the order's destination, written with
            // six decimals.
            assertEquals("http://maps.google.com/maps?saddr=" + DispatchTestSupport.LAT + "," + DispatchTestSupport.LON
                    + "&daddr=25.010000,121.500000", route.getDataString());
            // The intent is addressed to the maps app's package rather than left to any handler of
            // the URL.
            assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());

            map.findViewById(R.id.map_back).performClick();
            assertTrue(map.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
            // isChangeStatus 1 is what the receiveResult below hands to dispatch, and both of its
            // lists are expected to reload.
            assertEquals(1, shadowOf(map).getResultIntent().getIntExtra("isChangeStatus", 0));

            RecyclerView notFinish = list(dispatch, R.id.not_finish_recycler_view);
            RecyclerView finish = list(dispatch, R.id.finish_recycler_view);
            // The adapters are captured before the result so waitForReload has the old ones to
            // compare against.
            RecyclerView.Adapter<?> before = notFinish.getAdapter(), beforeFinish = finish.getAdapter();
            shadowOf(dispatch).receiveResult(asked[0].intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
            waitForReload("not-finished reloaded", notFinish, before);
            waitForReload("finished reloaded", finish, beforeFinish);
            assertEquals("Loaded", text(row(notFinish, 5002), R.id.button_update_status));
        } finally {
            // Puts order 5002 back to status 31 even when an assertion fails, so other tests see
            // the seed status.
            DispatchTestSupport.restoreStatus(5002, 31);
        }
    }

    @Test
    public void theDeviceBackKeyAlsoReportsAStatusChange() {
        DispathActivity dispatch = openDispatch();
        MapActivity map = openOnMap(dispatch, 5001, new ShadowActivity.IntentForResult[1]);
        try {
            assertEquals("Accept", text(map.findViewById(R.id.bottom_sheet2), R.id.button_update_status));
            map.findViewById(R.id.button_update_status).performClick();
            // Order 5001 starts at status 0 and Accept moves it to 31, which is what the finally
            // block undoes.
            waitUntil("status stored", () -> serverOrder(5001, "Status") == 31);
            // The device back key, not map_back, must report the same RESULT_OK and isChangeStatus
            // 1.
            map.onBackPressed();
            assertTrue(map.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
            assertEquals(1, shadowOf(map).getResultIntent().getIntExtra("isChangeStatus", 0));
        } finally {
            DispatchTestSupport.restoreStatus(5001, 0);
        }
    }

    @Test
    public void aStatusUpdateTheServerFailsIsToldAndTheOrderKeepsItsStatus() {
        MapActivity map = openOnMap(openDispatch(), 5001, new ShadowActivity.IntentForResult[1]);
        try {
            // First the call is refused, then the database is marked down; each failure is
            // expected to add one UpdateCarOrderStatus Fail message, so the count goes 1 then 2.
            ServletServer.refusing = true;
            map.findViewById(R.id.button_update_status).performClick();
            waitUntil("told of the refused call", () -> DispatchTestSupport.told("UpdateCarOrderStatus Fail") == 1);
            ServletServer.refusing = false;
            ServletServer.databaseDown = true;
            map.findViewById(R.id.button_update_status).performClick();
            waitUntil("told of the failed call", () -> DispatchTestSupport.told("UpdateCarOrderStatus Fail") == 2);
        } finally {
            // Both flags are cleared before the status is read, so that read is not refused
            // itself.
            ServletServer.refusing = ServletServer.databaseDown = false;
        }
        // Neither failed call changed the server; order 5001 still has status 0.
        assertEquals(0, serverOrder(5001, "Status"));
    }

    @Test
    public void anOrderWithoutWeightOrVolumeOpensWithThoseEmpty() {
        // Driver 1002's order 5004 is expected to leave content_item4 and content_item6 empty
        // while content_item5 still shows 1bag.
        MapActivity map = openOnMap(DispatchTestSupport.openDispatch(1002), 5004, new ShadowActivity.IntentForResult[1]);
        View sheet = map.findViewById(R.id.bottom_sheet2);
        assertEquals("", text(sheet, R.id.content_item4));
        assertEquals("1bag", text(sheet, R.id.content_item5));
        assertEquals("", text(sheet, R.id.content_item6));
    }

    @Test
    public void anAbnormalReportFromTheMapFinishesTheOrderAndReturnsTheChange() {
        DispathActivity dispatch = openDispatch();
        MapActivity map = openOnMap(dispatch, 5002, new ShadowActivity.IntentForResult[1]);
        try {
            // Tapping the abnormal button is expected to request GetAbnormal for this order and to
            // show the dialog; the dialog is polled for.
            map.findViewById(R.id.button_adnomal).performClick();
            waitUntil("the dialog", () -> abnormalDialog() != null);
            assertEquals(5002, ServletServer.lastRequest("GetAbnormal").get("CarOrder_ID").getAsInt());
            DispathAbnormalDialog dialog = abnormalDialog();
            ((EditText) dialog.findViewById(R.id.abnormal_reason_edittext)).setText("Road closed");
            dialog.findViewById(R.id.btn_send_abnormal).performClick();
            // Sending the reason is expected to store UpdateAbnormal, set the server status to 34
            // and finish the map with isChangeStatus 1.
            waitUntil("map closed", map::isFinishing);
            JsonObject report = ServletServer.lastRequest("UpdateAbnormal");
            assertEquals(5002, report.get("CarOrder_ID").getAsInt());
            assertEquals("Road closed", report.get("AbnormalReason").getAsString());
            assertEquals(34, serverOrder(5002, "Status"));
            assertEquals(1, shadowOf(map).getResultIntent().getIntExtra("isChangeStatus", 0));
        } finally {
            DispatchTestSupport.restoreStatus(5002, 31);
        }
    }

    @Test
    public void theMapMenuSendsItsPageCallAndTheTestItemClosesDispatchToo() {
        DispathActivity dispatch = openDispatch();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        MapActivity map = openOnMap(dispatch, 5001, asked);
        // Contact is only a page call; the map stays open, unlike after the test item below.
        map.findViewById(R.id.contact_image).performClick();
        assertEquals("javascript:LeftMenu.gotoContact();", shadowOf(MainActivity.webView).getLastLoadedUrl());
        map.findViewById(R.id.wineTest_image).performClick();
        assertEquals("javascript:webView_connect.PhysiologicalTest(1);", shadowOf(MainActivity.webView).getLastLoadedUrl());
        assertTrue(map.isFinishing());
        // Feeding the test item's result to dispatch is expected to finish dispatch as well.
        shadowOf(dispatch).receiveResult(asked[0].intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertTrue(dispatch.isFinishing());
    }

    /**
     * Returns the first shown dialog that is a DispathAbnormalDialog and still showing, or null so
     * waitUntil keeps polling.
     */
    private static DispathAbnormalDialog abnormalDialog() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DispathAbnormalDialog && d.isShowing()) {
                return (DispathAbnormalDialog) d;
            }
        }
        return null;
    }
}
