/*
 * Drives MainActivity's JavaScript bridge the way the web page does. Each test takes the object
 * registered under "Android" on the WebView, calls one of its methods, and checks either the
 * intent MainActivity starts or the javascript: URL it loads back into the page. The second half
 * of each flow is fed in by hand: activity results through Robolectric's receiveResult and
 * permission grants through onRequestPermissionsResult. No device or user is needed. The stub
 * servers are started once when the class loads, and each test opens a fresh MainActivity and
 * pauses it afterwards.
 */
package com.belmevex.workhour.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.app.ActivityCompat;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.alcohol.AlcoholActivity;
import com.belmevex.workhour.activities.bloodpressure.BloodPressureActivity;
import com.belmevex.workhour.activities.dispath.DispathActivity;
import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.data.global.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

import stubserver.StubServers;

/** What the page opens through window.Android, and what comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    static {
        // Runs when the class loads, so the stub servers are already up before any test builds an
        // activity.
        StubServers.startAll();
    }

    /**
     * The record the page passes as its first argument. The tests expect CD_ID to come out as
     * DriverID, Car_Unicode as CarUnicode or Car_Unicode, Car_Number as CarNumber, and
     * Test_CarDirect as IsDirectCar. ResultsTest reuses it.
     */
    static final String RECORD = "{\"cust_ID\":\"C001\",\"CD_Name\":\"Test Driver\",\"Car_Number\":\"ABC-1234\","
            + "\"Car_Unicode\":\"U000001\",\"CD_ID\":\"1001\",\"Type\":2,\"listCar\":\"[]\",\"Test_CarDirect\":1}";

    /**
     * Rebuilt in openMain before every test, so no activity state carries over between tests.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private SendToJS page;

    @Before
    public void openMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The bridge is read from the static MainActivity.webView rather than from main, so this
        // relies on setup() having assigned that field for this activity.
        page = (SendToJS) shadowOf(MainActivity.webView).getJavascriptInterface("Android");
    }

    @After
    public void leaveMain() {
        controller.pause();
    }

    @Test
    public void alcoholTestOpensWithTheRecordOnceBluetoothIsOn() {
        // With the adapter off, the bridge is expected to ask for Bluetooth first rather than open
        // the alcohol test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        page.openAlcoholActivity(RECORD, "en", "1;8;");
        IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is switched on before the enable request's RESULT_OK is delivered, as the
        // user's consent would do. Only then is the alcohol test expected as the next activity
        // started for a result.
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
        IntentForResult test = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AlcoholActivity.class.getName(), test.intent.getComponent().getClassName());
        // Request code 1 is the code the result later comes back with; ResultsTest delivers its
        // results against this same intent.
        assertEquals(1, test.requestCode);
        assertEquals("1001", test.intent.getStringExtra("DriverID"));
        assertEquals("U000001", test.intent.getStringExtra("CarUnicode"));
        assertEquals("ABC-1234", test.intent.getStringExtra("CarNumber"));
        assertEquals(2, test.intent.getIntExtra("Type", 0));
        assertEquals(1, test.intent.getIntExtra("IsDirectCar", 0));
    }

    @Test
    public void bloodPressureTestOpensWithTheRecordAndAsksForTheCameraOnceAfterItsReason() {
        page.openBloodActivity(RECORD, "en", "1;8;");
        IntentForResult test = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BloodPressureActivity.class.getName(), test.intent.getComponent().getClassName());
        assertEquals(1, test.requestCode);
        assertEquals("1001", test.intent.getStringExtra("DriverID"));
        assertEquals("U000001", test.intent.getStringExtra("Car_Unicode"));
        assertEquals("C001", test.intent.getStringExtra("cust_ID"));

        // A one-element array, because the anonymous delegate can only capture effectively final
        // locals but must still count camera requests.
        int[] asked = {0};
        // The delegate sees every ActivityCompat.requestPermissions call; returning false lets the
        // normal request go ahead, so it only observes.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
                if (Arrays.asList(permissions).contains(Manifest.permission.CAMERA)) asked[0]++;
                return false;
            }

            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                return false;
            }
        });
        // With a rationale due, BloodPressureActivity is expected to show a one-button dialog and
        // ask for the camera only after OK is tapped.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Robolectric.buildActivity(BloodPressureActivity.class, test.intent).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.one_button_dialog_btn_ok).performClick();
        // Cleared before the assertion because the delegate is static and would otherwise stay
        // installed for later tests.
        ActivityCompat.setPermissionCompatDelegate(null);
        // Exactly one request, for example not one at setup and another after OK.
        assertEquals(1, asked[0]);
    }

    @Test
    public void dispatchScreenOpensAndItsSideMenuTakesThePageHome() {
        // Unlike the two tests above, the dispatch screen is started without a result request, and
        // DriverID arrives as an int, not a string.
        page.openDispathActivity(6, "en", "1;8;", 1001);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DispathActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1001, open.getIntExtra("DriverID", 0));

        DispathActivity dispatch = Robolectric.buildActivity(DispathActivity.class, open).setup().get();
        // Drains work posted during setup so the screen is complete before its side-menu image is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        dispatch.findViewById(R.id.punchCard_image).performClick();
        // The tap is expected to reach back into the static MainActivity.webView and send the page
        // home.
        assertEquals("javascript:LeftMenu.gotoIndex();", shadowOf(MainActivity.webView).getLastLoadedUrl());
    }

    @Test
    public void cameraPhotoComesBackToThePageOnceTheCameraIsAllowed() throws Exception {
        // Registers a camera handler for ACTION_IMAGE_CAPTURE so the capture intent resolves in
        // Robolectric's package manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        page.openCameraView();
        // Opening the camera first asks for CAMERA. The grant is then given and its result
        // delivered with request code 102, after which the capture is expected to start.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the camera app stores the photo where EXTRA_OUTPUT points (the app's own Pictures folder)
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Rebuilds the path from the last segment of the EXTRA_OUTPUT uri and writes a 40x30 JPEG
        // there before the result arrives.
        File file = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jpeg.toByteArray());
        }
        // The data intent is null, so the photo can only be found through the file written above.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertImageShown();
    }

    @Test
    public void galleryPictureComesBackToThePage() throws Exception {
        page.choosePicture();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The started intent is a chooser; the actual GET_CONTENT request for images travels
        // inside it as EXTRA_INTENT.
        Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        assertEquals("image/*", inner.getType());

        File picture = new File(main.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked picture comes back as a file: uri in the result's data, unlike the camera
        // flow.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertImageShown();
    }

    @Test
    public void pageHtmlGoesToAPrintJob() {
        page.createWebPrintJob("<h1>Trip 5001</h1>");
        // The HTML is expected to load into the separate printerWebView through the main looper,
        // hence the idle before reading its last loadData.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<h1>Trip 5001</h1>", shadowOf(main.printerWebView).getLastLoadData().data);
    }

    @Test
    public void sessionValuesReachUserDataAndTheLocale() {
        // The third argument is a comma-separated option list; only the presence of 9H is checked.
        page.setUserData("driver01", "123456", "1H,9H");
        UserData user = UserData.getInstance();
        assertEquals("driver01", user.getAccount());
        assertEquals("123456", user.getPassword());
        assertTrue(user.getCustOption().contains("9H"));

        // "vi" is checked on both the JVM default locale and GlobalData.res; for "zh_TW" and "ENU"
        // only the default locale is checked, expecting Locale.TAIWAN and plain English.
        page.setLanguage("vi");
        assertEquals(new Locale("vi"), Locale.getDefault());
        assertEquals(new Locale("vi"), GlobalData.res.getConfiguration().locale);
        page.setLanguage("zh_TW");
        assertEquals(Locale.TAIWAN, Locale.getDefault());
        page.setLanguage("ENU");
        assertEquals(new Locale("en"), Locale.getDefault());
    }

    /**
     * A solid 40x30 bitmap used as the photo in both image tests, so the compressed JPEG is never
     * empty.
     */
    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        return bitmap;
    }

    /**
     * Expects a URL such as javascript:displayImage("abc"); and strips the prefix and the trailing
     * "); to get the Base64 text. That text must decode to at least one byte.
     */
    private void assertImageShown() {
        String url = shadowOf(MainActivity.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:displayImage(\"") && url.endsWith("\");"));
        String base64 = url.substring("javascript:displayImage(\"".length(), url.length() - "\");".length());
        assertTrue(Base64.decode(base64, Base64.NO_WRAP).length > 0);
    }
}
