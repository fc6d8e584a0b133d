package com.belmevex.workhour.activities.alcohol;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevex.workhour.activities.landing.LandingActivity;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.ble.BleProfileService;
import com.belmevex.workhour.data.DataManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import stubdevice.Breathalyzer;

/**
 * The phone, the web page's call that opens the test screen, and the scan that joins the screen to
 * a breathalyzer, as the tests of the alcohol screens use them.
 */
public final class AlcoholScreen {

    /** The driver's cars as the web page lists them: [ABC-1234 / U000001, XYZ-5678 / U000002]. */
    public static final String CARS = "[{\"Car_Number\":\"ABC-1234\",\"Car_Unicode\":\"U000001\"},"
            + "{\"Car_Number\":\"XYZ-5678\",\"Car_Unicode\":\"U000002\"}]";

    private AlcoholScreen() {
    }

    /**
     * Bluetooth LE switched on and a front camera. Screen frames come only as the clock is moved
     * on: the blow gauge's pointer animates without end while the driver blows, so frames that
     * moved the clock by themselves would never let the looper go idle.
     */
    public static void phone() {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    /** The main screen as the landing screen starts it. */
    public static MainActivity main() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(landing).getNextStartedActivity()).create().get();
    }

    /**
     * The intent with which MainActivity.openAlcoholActivity starts the test screen for "Test
     * Driver" of C001 on ABC-1234, with the car list CARS.
     */
    public static Intent open(MainActivity main, String driverId, int type, int directCar) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cust_ID", "C001");
        json.put("CD_Name", "Test Driver");
        json.put("Car_Number", "ABC-1234");
        json.put("Car_Unicode", "U000001");
        json.put("CD_ID", driverId);
        json.put("Type", type);
        json.put("listCar", CARS);
        json.put("Test_CarDirect", directCar);
        main.openAlcoholActivity(json.toString(), "en", "1;8;");
        Intent intent = nextStarted(main, AlcoholActivity.class);
        assertNotNull("openAlcoholActivity started no test screen", intent);
        return intent;
    }

    /** Opens the test screen with the intent and lets its scan start. */
    public static ActivityController<AlcoholActivity> start(Intent intent) {
        ActivityController<AlcoholActivity> screen = Robolectric.buildActivity(AlcoholActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    /**
     * The breathalyzer advertises; the screen's scan finds it and starts and binds the service,
     * which connects to it. Robolectric runs no service by itself, so the started one is built here.
     */
    public static Breathalyzer connect(String mac, String name) {
        Application app = RuntimeEnvironment.getApplication();
        Breathalyzer device = new Breathalyzer(mac, name);
        device.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The scanner hands its batch over on its own thread.
        Intent[] found = new Intent[1];
        waitFor("the scan to start BleProfileService", () -> (found[0] = startedService(app)) != null);
        Intent started = found[0];
        ServiceController<BleProfileService> service = Robolectric.buildService(BleProfileService.class, started)
                .create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(started,
                new ComponentName(app, BleProfileService.class), service.get().onBind(started));
        device.awaitConnected();
        return device;
    }

    /** The next start of BleProfileService (Robolectric also lists bound services: the start names the device). */
    private static Intent startedService(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (BleProfileService.class.getName().equals(intent.getComponent().getClassName())
                    && intent.hasExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE_ADDRESS")) {
                return intent;
            }
        }
        return null;
    }

    /** The next activity of the given class started (for a result or not), or null. */
    public static Intent nextStarted(Activity from, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits for the activity of the given class to be started from the given one. */
    public static Intent waitForStarted(Activity from, Class<?> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> (found[0] = nextStarted(from, type)) != null);
        return found[0];
    }

    /**
     * Waits until the server has answered every request sent so far: requests go out one at a
     * time, in order, so an answer to one sent now comes after theirs.
     */
    public static void waitForServer() throws JSONException {
        AtomicBoolean answered = new AtomicBoolean();
        DataManager.getInstance().getNetworkHelper().CheckAlcoholBarCode("", (reply, error) -> answered.set(true));
        waitFor("the server", answered::get);
    }

    /** Clicks the view of the activity whose text is the given string. */
    public static void click(Activity activity, int text) {
        View view = withText(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull("no view shows " + activity.getString(text), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, in real time, until done (a server reply comes on another thread). */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Lets the screen take in what just came (its frames run as the clock moves on). */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
