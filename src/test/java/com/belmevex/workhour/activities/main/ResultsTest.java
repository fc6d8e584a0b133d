/*
 * Checks what MainActivity loads back into the page after a measurement returns and when location
 * is off. The measurement test opens the blood pressure screen through the bridge and fills the
 * shared UserData physiological record as that screen would. It then delivers two results with
 * different Type values and parses the JSON argument of the javascript: call each one triggers.
 * The location test only creates the activity, so the location report must already be loaded
 * during onCreate.
 */
package com.belmevex.workhour.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.belmevex.workhour.data.global.UserData;
import com.belmevex.workhour.data.network.model.request.InsertPhysiologicalDataRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServers;

/** What the app hands back to the page: a measurement for the punch card, the location. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    static {
        // Started when the class loads so both tests find the stub servers running.
        StubServers.startAll();
    }

    @Test
    public void measurementBackForWorkGoesToThePunchCard() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        SendToJS page = (SendToJS) shadowOf(MainActivity.webView).getJavascriptInterface("Android");
        page.openBloodActivity(BridgeTest.RECORD, "en", "1;8;");
        // Kept so both results below are delivered against the same start request.
        Intent test = shadowOf(main).getNextStartedActivityForResult().intent;

        // what the measurement screen leaves in the shared record
        InsertPhysiologicalDataRequest record = UserData.getInstance().getCurrentPhysiologicalDataRequest();
        record.setCustID("C001");
        record.setDriverID(1001);
        record.setDriverName("Test Driver");
        record.setCarNumber("ABC-1234");
        record.setCarUnicode("U000001");
        record.setHighPressure(128);
        record.setLowPressure(82);
        record.setHeartRate(71);

        // Type 2 with isBackToWebWork is expected to send the record to CallServletStartWork,
        // renamed as it goes: for example, driver id 1001 becomes Driver_ID and Type becomes
        // lower-case type.
        shadowOf(main).receiveResult(test, Activity.RESULT_OK, new Intent().putExtra("Type", 2).putExtra("isBackToWebWork", true));
        JSONObject start = sent("javascript:PunchCardOnline.CallServletStartWork(");
        assertEquals(1001, start.getInt("Driver_ID"));
        assertEquals("ABC-1234", start.getString("Car_Number"));
        assertEquals(2, start.getInt("type"));
        assertEquals(128, start.getInt("HighPressure"));
        assertEquals(82, start.getInt("LowPressure"));
        assertEquals(71, start.getInt("HeartRate"));

        // The same record with Type 9 is expected to go to ExecFinishWork instead.
        shadowOf(main).receiveResult(test, Activity.RESULT_OK, new Intent().putExtra("Type", 9).putExtra("isBackToWebWork", true));
        JSONObject finish = sent("javascript:PunchCardOnline.ExecFinishWork(");
        assertEquals(9, finish.getInt("type"));
        assertEquals("U000001", finish.getString("CarUnicode"));
        controller.pause();
    }

    @Test
    public void locationReachesThePage() {
        // location services off: the page is told at once, with no fix
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(false);
        // Only create() runs, so the call must be loaded in onCreate. Because the activity never
        // reaches start, it is destroyed directly afterwards.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("javascript:webView_connect.setCurrentLocation(0.0,0.0);", shadowOf(MainActivity.webView).getLastLoadedUrl());
        controller.destroy();
    }

    /**
     * Takes the last loaded URL, checks it starts with the given call and ends with ");", and
     * parses what lies between as JSON. For example, javascript:F({"type":2}); with call
     * javascript:F( yields {"type":2}.
     */
    private static JSONObject sent(String call) throws Exception {
        String url = shadowOf(MainActivity.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(call) && url.endsWith(");"));
        return new JSONObject(url.substring(call.length(), url.length() - 2));
    }
}
