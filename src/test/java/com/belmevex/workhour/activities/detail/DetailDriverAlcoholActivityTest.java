/*
 * Tests of the alcohol result detail screen, driven by the AlcoholScreen helpers. Each test opens
 * the alcohol test screen for driver 1001, connects a simulated breathalyzer, blows a reading,
 * then builds DetailDriverAlcoholActivity from the intent the test screen started. The first test
 * checks that back returns RESULT_OK and the test screen stays on the result with its rescan
 * button. The second checks that with type 5 no Alcohol row is stored on the servlet stub, and
 * that back opens the blood-pressure screen with the driver, type, concentration and device id.
 * StubServers starts in the static block; AlcoholScreen.phone runs before each test.
 */
package com.belmevex.workhour.activities.detail;

import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.click;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.connect;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.main;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.open;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.settle;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.start;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.waitForServer;
import static com.belmevex.workhour.activities.alcohol.AlcoholScreen.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.alcohol.AlcoholActivity;
import com.belmevex.workhour.activities.alcohol.AlcoholScreen;
import com.belmevex.workhour.activities.bloodpressure.BloodPressureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServletServer;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class DetailDriverAlcoholActivityTest {
    static {
        StubServers.startAll();
    }

    @Before
    public void phone() {
        AlcoholScreen.phone();
    }

    @Test
    public void backFromAFreshResultShowsItOnTheTestScreen() throws Exception {
        // The third argument is the type; the second test passes 5 where this one passes 1.
        AlcoholActivity screen = start(open(main(), "1001", 1, 0)).get();
        // A blow of 25 is shown as "0.25" here and as "0.25 mg/L" on the detail screen, and is
        // passed on as the integer 25.
        connect("00:11:22:33:44:11", "ALC0001").blow(25);
        Intent shown = waitForStarted(screen, DetailDriverAlcoholActivity.class);
        DetailDriverAlcoholActivity detail = Robolectric.buildActivity(DetailDriverAlcoholActivity.class, shown).setup().get();

        click(detail, R.string.back);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The two activities are built separately, so the detail screen's result code and intent
        // are handed back by hand, as the system would on finishing.
        shadowOf(screen).receiveResult(shown, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Lets the test screen handle the result before its views are checked.
        settle();

        // The test screen stays, now on the result with the rescan button.
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.result_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_rescan).getVisibility());
        assertEquals("0.25", ((TextView) screen.findViewById(R.id.number_measure_alcohol)).getText().toString());
    }

    @Test
    public void typeFiveIsNotUploadedAndBackGoesOnToBloodPressure() throws Exception {
        AlcoholActivity screen = start(open(main(), "1001", 5, 0)).get();
        // Counted before the reading, so an equal count afterwards shows nothing was uploaded.
        int stored = ServletServer.table("Alcohol").size();
        connect("00:11:22:33:44:12", "ALC0001").blow(25);
        Intent shown = waitForStarted(screen, DetailDriverAlcoholActivity.class);
        // Waiting for the server first means a pending upload would have been counted.
        waitForServer();
        assertEquals(stored, ServletServer.table("Alcohol").size());
        // The type reaches the detail screen unchanged in the "type" extra.
        assertEquals(5, shown.getIntExtra("type", 0));

        DetailDriverAlcoholActivity detail = Robolectric.buildActivity(DetailDriverAlcoholActivity.class, shown).setup().get();
        assertEquals("0.25 mg/L", ((TextView) detail.findViewById(R.id.alcohol_concentration)).getText().toString());
        click(detail, R.string.back);
        // Returns the started intent only if it targets BloodPressureActivity, so null means the
        // wrong screen or none was started.
        Intent next = AlcoholScreen.nextStarted(detail, BloodPressureActivity.class);
        assertNotNull("the blood-pressure screen was not opened", next);
        assertEquals("1001", next.getStringExtra("DriverID"));
        assertEquals(5, next.getIntExtra("Type", 0));
        assertEquals(25, next.getIntExtra("AlcoholConcentration", 0));
        assertEquals("ALC0001", next.getStringExtra("AlcoholDeviceID"));
    }
}
