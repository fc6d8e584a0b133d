/*
 * Runs a breath-alcohol test screen for a Bluetooth breathalyser on top of the inherited BLE
 * scanning base class. The presenter reports device events through the IAlcoholView callbacks
 * here, and these move the status field through NotConnect, waitingBlow, Blow, NoBlow and
 * BlowCompleted while the camera is started, stopped and used for one photo per blow. A finished
 * reading is scaled and converted, shown by UIManager and, when the network is up, passed to the
 * presenter to be stored. Intent extras read in onCreate fix the driver, the car and a type code,
 * and in onActivityResult that type decides whether a result is forwarded to the caller and the
 * screen closes. Side-menu clicks load a script into MainActivity's shared static WebView and
 * close this screen once that page reports nearly full progress.
 */
package com.belmevex.workhour.activities.alcohol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.ble.BleActivity;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.activities.main.MasterFragment;
import com.belmevex.workhour.data.blealcohol.model.MeasureData;
import com.belmevex.workhour.data.global.ContextHolder;
import com.belmevex.workhour.data.network.model.response.HistoryResponse;
import com.belmevex.workhour.utils.AlcoholUtils;
import com.belmevex.workhour.utils.PermissionUtils;

import java.util.List;
import java.util.Objects;

/**
 * Serves as the view for the presenter's device callbacks and as the callback target for the
 * side-menu fragment.
 */
public class AlcoholActivity extends BleActivity<IAlcoholPresenter> implements IAlcoholView, MasterFragment.Callbacks {

    public static final String EXTRA_DATA = "DATA";
    /**
     * Holds -1 when the Alcohol extra is missing. onActivityResult overwrites it using a default
     * of 0. The local of the same name in resultMeasureAlcohol hides it.
     */
    public float alcohol;
    /**
     * waitingCount reads this to start the camera only on the first countdown tick.
     * resultMeasureAlcohol reads it to drop repeated results once BlowCompleted is set.
     */
    private AlcoholStatus status = AlcoholStatus.NotConnect;
    /**
     * The last count and command reported by the device, both sent with the history record in
     * resultMeasureAlcohol.
     */
    private int usageCount = 0;
    private String usageCountCmd = "";
    private UIManager uiManager;
    private CameraManager cameraManager;
    /**
     * warningNoBlow sets this to true, and a countdown tick or a measure sample clears it.
     * endFirmWareAlcohol checks it to decide whether to reset the status and scan again.
     */
    private boolean noBlow = false;
    /**
     * Filled from the detail screen's result. When it is true, any type other than 1 forwards an
     * OK result and closes.
     */
    public boolean isClickMenu = false;
    private int driverID;
    private String listCar;
    /**
     * Defaults to 1 when the Type extra is missing. Types 1, 2, 4, 5, 8, 9 and 10 get specific
     * handling in onActivityResult, and only type 2 closes in wineTestSuccess.
     */
    private int type;

    private String language;
    private String functionRight;

    /**
     * True means no photo has been taken for the current blow. updateMeasure clears it after one
     * capture, and warningNoBlow and a completed result set it back. If a result arrives while it
     * is still true, that result is treated as no blow.
     */
    private boolean takePic = true;

    /**
     * Static, so every instance shares it. onCreate sets it to true and each exit path sets it to
     * false.
     */
    private static boolean activityVisible;
    private String checkInAbnormalMessage;
    private String notificationMsg;

    private static final String TAG_MASTER_FRAGMENT = "TAG_MASTER_FRAGMENT";
    /**
     * Static and replaced on every onCreate, so it refers to the fragment of the most recently
     * created instance.
     */
    public static MasterFragment masterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextHolder.initial(AlcoholActivity.this);

        // Zero resources turn off the enter animation. The exit paths do the same after finish.
        overridePendingTransition(0, 0);
        activityVisible = true;
        autoScan = getIntent().getBooleanExtra("AutoScan", true);
        cust_id = getIntent().getStringExtra("cust_ID");
        driver = getIntent().getStringExtra("DriverName");
        if (driver == null)
            driver = "";
        carNumber = getIntent().getStringExtra("CarNumber");
        if (carNumber == null)
            carNumber = "";
        carUnicode = getIntent().getStringExtra("CarUnicode");
        if (carUnicode == null)
            carUnicode = "";
        listCar = getIntent().getStringExtra("ListCar");
        if (listCar == null)
            listCar = "";
        type = getIntent().getIntExtra("Type", 1);
        // The caller must pass DriverID as a numeric string. Integer.parseInt throws
        // NumberFormatException on null or non-digits, and onCreate then fails.
        driverID = Integer.parseInt(getIntent().getStringExtra("DriverID"));
        alcohol = getIntent().getFloatExtra("Alcohol", -1);
        // Objects.toString turns a missing extra into "", so the presenter gets empty strings
        // rather than null for language and rights.
        language = Objects.toString(getIntent().getStringExtra("Language"), "");
        functionRight = Objects.toString(getIntent().getStringExtra("FunctionRight"), "");
        isDirectCar = getIntent().getIntExtra("IsDirectCar", 0);

        // The presenter gets the driver, car and settings before the layout is inflated or the UI
        // is built.
        presenter.setDriverNameAndCarNumber(driver, carNumber, driverID, cust_id);
        presenter.setLanguageFuntionRight(language, functionRight);

        setContentView(R.layout.activity_alcohol);
        // 建立螢幕尺寸物件
        DisplayMetrics dm = new DisplayMetrics();
        // 取得螢幕尺寸
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The camera is sized to the full display in pixels, for example 1080 by 1920 on such a
        // screen.
        cameraManager = new CameraManager(this, dm.widthPixels, dm.heightPixels);
        requestCamera();
        // UIManager is built with the initial autoScan. onActivityResult later changes its
        // isAutoScan and calls initUI again.
        uiManager = new UIManager(this, autoScan);
        uiManager.initUI();

        FragmentManager fm = getSupportFragmentManager();
        masterFragment = MasterFragment.newInstance(language, functionRight, type);
        fm.beginTransaction()
                .add(R.id.master_fragment_container, masterFragment, TAG_MASTER_FRAGMENT)
                .commit();

        // The first scan runs 2000 ms after creation on the inherited mHandler, after the layout
        // and fragment are in place.
        mHandler.postDelayed(() -> {

            startScan();

        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected IAlcoholPresenter getPresenterImpl() {
        return new AlcoholPresenterImpl(this, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Received permission result for camera permission.
        if (requestCode == PermissionUtils.MY_PERMISSIONS_REQUEST_CAMERA) {
            // An empty grantResults, as when the prompt is dismissed, counts as a denial. The
            // request repeats until the camera is granted.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                requestCamera();
        }
    }

    @Override
    public void waitingCount(int count) {
        noBlow = false;
        uiManager.waitingCount(count);
        // The camera starts only on entering waitingBlow, so countdown ticks such as 3, 2, 1 start
        // it once and do not restart it.
        if (status != AlcoholStatus.waitingBlow)
            cameraManager.startCamera();

        setStatus(AlcoholStatus.waitingBlow);
    }

    @Override
    public void warningBatteryVoltageLow() {
        System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%warningBatteryVoltageLow:");
        uiManager.warningBatteryVoltageLow();
        // Sets the inherited rescan flag to true. endMeasureAlcohol sets it back to false.
        setReScan(true);
    }

    @Override
    public void updateUsageCount(int count, String cmd) {
        System.out.println("updateUsageCount:" + count);

        usageCount = count;
        usageCountCmd = cmd;

        uiManager.updateUsageCount(count, cmd);
    }

    @Override
    public void updateBatteryPercent(int percent) {
        System.out.println("updateBatteryPercent:" + percent);
        // The alert shows for 0 to 5 inclusive, so 5 alerts and 6 does not. A negative value skips
        // the alert but still goes to the UI.
        if (percent >= 0 && percent <= 5)
            showDialogAlert(getString(R.string.alert_alcohol_title), getString(R.string.BatteryLow));
        uiManager.updateBatteryPercent(percent);
    }

    @Override
    public void warningUsageCount() {

        uiManager.warningUsageCount();
    }

    @Override
    public void warningNoBlow() {
        System.out.println("warningNoBlow:");

        uiManager.warningNoBlow();
        // The camera is stopped only if it is running, so a no-blow warning before the countdown
        // has nothing to stop.
        if (cameraManager.CameraStatus())
            cameraManager.stopCamera();
        noBlow = true;
        // Resetting takePic lets the next blow take a fresh photo.
        takePic = true;
        setStatus(AlcoholStatus.NoBlow);
    }

    @Override
    public void endMeasureAlcohol() {
        try {
            System.out.println("endMeasureAlcohol:");
            uiManager.endMeasureAlcohol();
            setReScan(false);
        } catch (Exception ex) {
            showDialog("endMeasureAlcohol", ex.toString());
        }
    }

    @Override
    public void endFirmWareAlcohol() {
        try {
            System.out.println("endFirmWareAlcohol:");
            uiManager.endFirmWareAlcohol();

            // Only an attempt that ended in no blow sets the status back to NotConnect and starts
            // a new scan 2 s later. A normal ending leaves the status as it is.
            if (noBlow) {
                setStatus(AlcoholStatus.NotConnect);
                mHandler.postDelayed(() -> {
                    startScan();
                }, 2000);
            }
        } catch (Exception ex) {
            showDialog("endFirmWareAlcohol", ex.toString());
        }
    }

    @Override
    public void resultMeasureAlcohol(int value) {
        try {
            // If takePic is still true, no sample with a positive pData1 arrived while the camera
            // was on. The reading is then handled as a no-blow warning and not as a result.
            if (takePic) {
                warningNoBlow();
            } else {
                // This guard drops duplicate results. The status leaves BlowCompleted only through
                // a countdown tick, a measure sample, a no-blow warning or a reset to NotConnect.
                if (AlcoholStatus.BlowCompleted != status) {
                    System.out.println("resultMeasureAlcohol:" + value);
                    setStatus(AlcoholStatus.BlowCompleted);
                    cameraManager.stopCamera();
                    // The device reports hundredths, so a value of 25 becomes 0.25. That figure is
                    // converted and judged and then passed to the UI and the presenter.
                    float alcohol = value * 1f / 100f;
                    float percentBlood = AlcoholUtils.convertAlcoholConcentrationToBlood(alcohol);
                    boolean isStandart = AlcoholUtils.isStandard(alcohol);
                    takePic = true;
                    uiManager.resultMeasureAlcohol(alcohol, percentBlood, isStandart);
                    // When offline, isConnected shows its own no-network dialog and the history
                    // insert is skipped. The result is still shown locally.
                    if (isConnected())
                        presenter.insertAlcoholHistory(alcohol, usageCount, isStandart, type, usageCountCmd);
                }
            }
        } catch (Exception ex) {
            showDialog(getResources().getString(R.string.wrongresult), ex.toString());
        }
    }

    /**
     * Any exception from the service lookup is logged and treated as offline. Every false return
     * also shows the no-network dialog.
     */
    boolean isConnected() {
        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return true;
            }
        } catch (Exception ex) {
            Log.d("eup", ex.toString());
        }
        showDialog(getResources().getString(R.string.update_dialog_title), getResources().getString(R.string.nonetwork));
        return false;
    }

    @Override
    public void wineTestSuccess(boolean isSuccess) {
        try {
            System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
            // Only type 2 returns RESULT_OK and closes on success. Other types stay open, and a
            // failure changes nothing here.
            if (isSuccess && type == 2) {
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception ex) {
            showDialog("wineTestSuccess", ex.toString());
        }
    }

    @Override
    public void warningCatchAlcoholHeating() {
        System.out.println("warningCatchAlcoholHeating:");
        uiManager.warningCatchAlcoholHeating();
    }

    @Override
    public void enterCalibrationMode() {
        System.out.println("enterCalibrationMode:");
        uiManager.enterCalibrationMode();
    }

    @Override
    public void updateMeasure(MeasureData measureData) {
        // Samples are accepted only while the camera runs. Otherwise the status is left unchanged
        // and a connect-fail message is shown.
        if (cameraManager.CameraStatus()) {
            try {
                noBlow = false;
                uiManager.updateMeasure(measureData);
                setStatus(AlcoholStatus.Blow);
            } catch (Exception ex) {
                showDialog(getResources().getString(R.string.blowingerror), ex.toString());
            }

            if (takePic) {
                // The first sample with a positive pData1 triggers the capture. The callback hands
                // the image data to the presenter.
                if (measureData.getpData1() > 0) {
                    try {
                        cameraManager.captureImage((data, camera) -> {
                            presenter.setCaptureImage(data);
                        });
                        // takePic is cleared only if the capture call did not throw, so after an
                        // exception a later sample tries again.
                        takePic = false;
                    } catch (Exception ex) {
                        showDialog(getResources().getString(R.string.capturephotoerror), ex.toString());
                    }
                }
            }
        } else {
            showMessage(getResources().getString(R.string.connect_fail));
        }
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        System.out.println("-------------------onDeviceConnected@device:" + device);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        try {
            super.onDeviceDisconnected(device);

            System.out.println("********************onDeviceDisconnected@device:" + device);

            // On disconnect this instance closes and the same intent, with all its extras, is
            // started again without animation. The new instance answers this one's caller; it is
            // started before finish(), which would otherwise send that caller a result at once.
            startActivity(this.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            finish();
        } catch (Exception ex) {
            showDialog("onDeviceDisconnected", ex.toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The camera preview follows the new orientation without recreating the activity.
        cameraManager.changeOrientation();
    }

    private void requestCamera() {
        PermissionUtils.requestPermissionCamera(this, "Request Camera", "You need turn on permission camera");
    }

    public void setStatus(AlcoholStatus status) {
        this.status = status;
    }

    public UIManager getUiManager() {
        return uiManager;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public SurfaceView getSurfaceView() {
        return uiManager.getSurfaceView();
    }

    public String getDriver() {
        return driver;
    }

    public int getDriverId() {
        return driverID;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getCarUnicode() {
        return carUnicode;
    }

    public String getListCarNumber() {
        return listCar;
    }

    public int getType() {
        return type;
    }

    public int getIsDirectCar() {
        return isDirectCar;
    }

    public boolean checkCarNumAndCustID() {
        return false;
    }

    @Override
    public String getSelectCarNumber() {
        // The field is refreshed from the UI selection and a null becomes "". The unicode getter
        // below stores whatever the UI returns, null included.
        carNumber = uiManager.getSelectCarNumber();
        if (carNumber == null)
            carNumber = "";
        return carNumber;
    }

    @Override
    public String getSelectCarUnicode() {
        carUnicode = uiManager.getSelectCarUnicode();
        return carUnicode;
    }

    public void onShowIntroduction(View view) {
        Intent intent = new Intent(this, IntroductionActivity.class);
        intent.putExtra("Language", language);
        startActivity(intent);
    }

    public AlcoholStatus getStatus() {
        return status;
    }

    @Override
    public void showHistory(List<HistoryResponse> data) {
        // The UI update is posted to the main thread, so the presenter can call this from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uiManager.showHistory(data);
            }
        });

    }

    @Override
    public void openDetailDriverAlcoholActivity(int typeProcess) {
        try {
            // The driver's detail record becomes the presenter's current item before the detail
            // screen opens with ViewResult true. Request code 1 routes its answer to
            // onActivityResult.
            HistoryResponse itemResponse = presenter.getDataDetailDriver();
            presenter.setCurrentHistoryResponse(itemResponse);
            Intent intent = new Intent(this, com.belmevex.workhour.activities.detail.DetailDriverAlcoholActivity.class);
            intent.putExtra("ViewResult", true);
            intent.putExtra("type", typeProcess);
            startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), 1);
        } catch (Exception ex) {
            showDialog("openDetailDriverAlcoholActivity", ex.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request code 1 comes back from the detail screen.
            // Request code 2 closes this screen only when cancelled.
            if (requestCode == 1) {
                if (data != null) {
                    isClickMenu = data.getBooleanExtra("isClickMenu", false);
                    if (resultCode == RESULT_OK) {
                        // Type 1 stays open. It sets RESULT_CANCELED for its own caller and
                        // rebuilds the UI with the returned AutoScan and Alcohol values.
                        if (type == 1) {
                            setResult(RESULT_CANCELED);
                            autoScan = data.getBooleanExtra("AutoScan", true);
                            alcohol = data.getFloatExtra("Alcohol", 0);
                            uiManager.isAutoScan = autoScan;
                            uiManager.initUI();
                        } else {
                            // Other types forward the data and close only if they are in this list
                            // or a menu item was clicked. Type 3, for example, stays open and its
                            // UI is left unchanged.
                            if (type == 5 || type == 2 || type == 8 || type == 10 || type == 4 || type == 9 || isClickMenu) {
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        }
                    } else {
                        setResult(RESULT_CANCELED, data);

                        // On cancel, types 5 and 2 close. Every other type rebuilds the UI from
                        // the returned extras.
                        if (type == 5 || type == 2) {
                            finish();
                        } else {
                            autoScan = data.getBooleanExtra("AutoScan", true);
                            alcohol = data.getFloatExtra("Alcohol", 0);
                            uiManager.isAutoScan = autoScan;
                            uiManager.initUI();
                        }
                    }

                } else {
                    // Without data only the result code is passed on
                    if (resultCode == RESULT_OK) {
                        // With no data, type 1 stays open, types 2 and 8 close with OK, and every
                        // other type is left untouched.
                        if (type == 1) {
                            setResult(RESULT_CANCELED);
                        } else if (type == 2 || type == 8) {
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    } else {
                        setResult(RESULT_CANCELED, data);
                        if (type == 5 || type == 10)
                            finish();
                    }
                }
            } else if (requestCode == REQUEST_ENABLE_BT) {
                // If the user declines to enable Bluetooth, the screen closes, because the test
                // cannot run without it.
                if (resultCode == RESULT_CANCELED)
                {
                    finish();
                    return;
                }
            }

        } catch (Exception ex) {
            showDialog(getResources().getString(R.string.returnerror), ex.toString());
        }
    }

    public void onRescanDevice(View view) {
        try {
            // A scan starts only if none is running, but the scanning UI is refreshed either way.
            if (!mIsScanning) {
                startScan();
                autoScan = true;
            }
            uiManager.updateUIWhenScanDevice();
        } catch (Exception ex) {
            showDialog("onRescanDevice", ex.toString());
        }
    }

    @Override
    public void clickItemHistory(HistoryResponse itemResponse) {
        presenter.setCurrentHistoryResponse(itemResponse);
        Intent intent = new Intent(this, com.belmevex.workhour.activities.detail.DetailDriverAlcoholActivity.class);
        intent.putExtra("ViewResult", false);
        // The same detail screen opens with ViewResult false for a history row, and its result
        // comes back through request code 1.
        startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), 1);
        hideProgress();
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        activityVisible = false;
        finish();
        // Called after finish, this turns off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {

        System.out.println("##############################################destroy alcohol:" + uiManager.getSelectPosition());
        activityVisible = false;
        // The list position is saved in both onStop and onDestroy. getPosition reads it back from
        // the presenter.
        presenter.putPosition(uiManager.getSelectPosition());
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        System.out.println("##############################################onStop alcohol:");
        presenter.putPosition(uiManager.getSelectPosition());
        super.onStop();
    }

    public int getPosition() {
        return presenter.getPosition();
    }

    /**
     * This shows a given value with the same conversion as a measurement, but it changes neither
     * the status nor the camera and sends nothing to the presenter.
     */
    public void resultAlcohol(float alc) {
        float percentBlood = AlcoholUtils.convertAlcoholConcentrationToBlood(alc);
        boolean isStandart = AlcoholUtils.isStandard(alc);
        uiManager.resultMeasureAlcohol(alc, percentBlood, isStandart);
    }

    @Override
    public void onMasterItemClicked(int resId) {
        Handler handler = new Handler();

        switch (resId) {
            case 1:
                // Each known id passes its script to finishAndHideProgress. Id 2 and unknown ids
                // do nothing.
                finishAndHideProgress(handler, "javascript:LeftMenu.gotoIndex();");
                break;
            case 3:
                finishAndHideProgress(handler, "javascript:LeftMenu.gotoContact();");
                break;
            case 4:
                finishAndHideProgress(handler, "javascript:LeftMenu.gotoAnnouncement();");
                break;
            case 5:
                finishAndHideProgress(handler, "javascript:LeftMenu.gotoSetting();");
                break;
            case 6:
                finishAndHideProgress(handler, "javascript:LeftMenu.gotoRegister();");
                break;
            case 7:
                finishAndHideProgress(handler, "javascript:LeftMenu.gotoCSCMessage();");
                break;
            case 8:
                finishAndHideProgress(handler, "javascript:LeftMenu.signout();");
                break;
            case 9:
                finishAndHideProgress(handler, "javascript:webView_connect.gotoDispatch();");
                // Unlike the other cases, dispatch closes the screen at once and does not wait for
                // the page to finish.
                activityVisible = false;
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * This replaces the client of the shared static WebView. The screen closes only when
     * onPageFinished sees progress of 90 or more, so a call at 100 closes it and one at 80 waits
     * for a later call. The new client stays installed after this screen is gone.
     */
    public void finishAndHideProgress(Handler handler, String url) {
        showProgress();
        MainActivity.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("#$#$#$#$#$#$#$#$#$#loading page:" + MainActivity.webView.getProgress() + "%");
                if (MainActivity.webView.getProgress() >= 90) {
                    activityVisible = false;
                    AlcoholActivity.this.finish();
                    AlcoholActivity.this.overridePendingTransition(0, 0);
                    hideProgress();
                }
            }
        });
        // The old content is cleared before the script is loaded.
        MainActivity.webView.clearView();
        MainActivity.webView.loadUrl(url);
    }

    @Override
    public void IsLoading() {
        uiManager.IsLoading();
    }
}
