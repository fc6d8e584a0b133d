package com.belmevex.workhour.activities.dispath;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.dispath.adapter.NotFinishAdapter;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.activities.main.SendToJS;
import com.belmevex.workhour.data.DataManager;
import com.belmevex.workhour.data.network.model.response.CarOrderResponse;
import com.google.gson.JsonElement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.ServletServer;

/** Shared steps of the dispatch and map tests: open the screen as the page does, wait, find rows, put seed orders back. */
public class DispatchTestSupport {
    /** The seed driver's own position, so status updates leave the driver where the seed put it. */
    public static final double LAT = 25.047675, LON = 121.517055;

    /** The page calls Android.openDispathActivity(6, "en", "", 1001); the screen then loads settings and both tabs. */
    public static DispathActivity openDispatch() {
        return openDispatch(1001);
    }

    public static DispathActivity openDispatch(int driverId) {
        DispathActivity dispatch = startDispatch(driverId);
        waitUntil("both tabs loaded", () -> dispatch.notFinishAdapter != null && dispatch.finishAdapter != null
                && laidOut(list(dispatch, R.id.not_finish_recycler_view)) && laidOut(list(dispatch, R.id.finish_recycler_view)));
        return dispatch;
    }

    /** Opens the screen as the page does, without waiting for its lists. */
    public static DispathActivity startDispatch(int driverId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        SendToJS bridge = (SendToJS) shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("Android");
        bridge.openDispathActivity(6, "en", "", driverId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DispathActivity.class, intent).setup().get();
    }

    /** How many message dialogs the screens have shown whose text starts so. */
    public static long told(String start) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(start)).count();
    }

    /** Pumps the main looper (and its clock) in real time until the condition holds, for at most about 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static RecyclerView list(DispathActivity dispatch, int id) {
        return dispatch.findViewById(id);
    }

    private static boolean laidOut(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        return adapter != null && (adapter.getItemCount() == 0 || list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null);
    }

    /** Waits for a new adapter on the list (the screen builds one per load) with its rows laid out. */
    public static void waitForReload(String what, RecyclerView list, RecyclerView.Adapter<?> before) {
        waitUntil(what, () -> list.getAdapter() != before && laidOut(list));
    }

    public static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        for (CarOrderResponse order : ((NotFinishAdapter) list.getAdapter()).getLstData()) {
            ids.add(order.getCarOrderID());
        }
        return ids;
    }

    /** The row view of an order, or null when the list does not hold it. */
    public static View row(RecyclerView list, int orderId) {
        int position = ids(list).indexOf(orderId);
        return position < 0 ? null : list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    public static String today() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    /** Grants location and gives every provider the seed driver's position. */
    public static void placeDeviceAtDriver() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LON);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** A finger put on the list near its top and drawn downwards, then lifted. */
    public static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            MotionEvent move = MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0);
            y += 40;
            move.addBatch(t + 10 * i + 5, x, y, 1, 1, 0);
            list.dispatchTouchEvent(move);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static int serverOrder(int orderId, String field) {
        for (JsonElement e : ServletServer.table("Orders")) {
            if (e.getAsJsonObject().get("CarOrder_ID").getAsInt() == orderId) {
                return e.getAsJsonObject().get(field).getAsInt();
            }
        }
        throw new AssertionError("no order " + orderId);
    }

    /** Puts an order back to a status through the app's own call (GISX/GISY 0 leave the driver's position alone). */
    public static void restoreStatus(int orderId, int status) {
        AtomicBoolean done = new AtomicBoolean();
        DataManager.getInstance().getNetworkHelper().requestUpdateCarOrderStatus("1001", orderId, status, 0, 0, (response, msg) -> done.set(true));
        waitUntil("status put back", done::get);
        assertEquals(status, serverOrder(orderId, "Status"));
    }

    /** Puts the seed order 5001, 5002, 5003 back. */
    public static void restoreSequence() {
        List<CarOrderResponse> seed = new ArrayList<>();
        for (int id : new int[]{5001, 5002, 5003}) {
            CarOrderResponse order = new CarOrderResponse();
            order.setCarOrderID(id);
            seed.add(order);
        }
        AtomicBoolean done = new AtomicBoolean();
        DataManager.getInstance().getNetworkHelper().requestUpdateDispatchCarOrderSequence(seed, (response, msg) -> done.set(true));
        waitUntil("sequence put back", done::get);
    }
}
