/*
 * Shows one alcohol breath-test record taken from the presenter: driver, plate, concentration,
 * pass status, time, usage count and a Base64 photo used as the screen background. It then routes
 * the user by the integer `type` read from the launching intent. Types 2 and 8 return to the
 * caller through `backWeb`. Types 5 and 10 chain into `BloodPressureActivity` and finish when it
 * returns. Back navigation and menu clicks end the screen by packing values into a result intent,
 * with the photo string passed through the static `GlobalData.imageA` instead. The
 * clock-in/clock-out chain (`callWork` → `startWork`/`endWork` → `InsertPhysiologicalData`) makes
 * network calls, hops back to the UI thread with `runOnUiThread`, and mostly ends in `backWeb` or
 * `finish`.
 */
package com.belmevex.workhour.activities.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.alcohol.AlcoholActivity;
import com.belmevex.workhour.activities.base.BaseActivity;
import com.belmevex.workhour.activities.bloodpressure.BloodPressureActivity;
import com.belmevex.workhour.activities.main.DetectConnection;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.activities.main.MasterFragment;
import com.belmevex.workhour.data.DataManager;
import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.data.global.Setting;
import com.belmevex.workhour.data.network.INetworkResponse;
import com.belmevex.workhour.data.network.model.request.InsertPhysiologicalDataRequest;
import com.belmevex.workhour.data.network.model.response.CheckSameCarResqponse;
import com.belmevex.workhour.data.network.model.response.HistoryResponse;
import com.belmevex.workhour.data.network.model.response.UpdateCarDiverResqponse;
import com.belmevex.workhour.data.network.model.response.UpdateNewCarDriverResqponse;
import com.belmevex.workhour.data.network.model.response.UpdateTimeSameCarResqponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DetailDriverAlcoholActivity extends BaseActivity<IDetailPresenter> implements IDetailView, MasterFragment.Callbacks{

    /**
     * Tag under which the `MasterFragment` is added to `master_fragment_container_detail`.
     */
    private static final String TAG_DETAIL_FRAGMENT = "TAG_DETAIL_FRAGMENT";
    /**
     * The same object as `this`, assigned first in `onCreate`. Anonymous listeners and network
     * callbacks use it as their `Context` for dialogs and `getString`.
     */
    Context activity;
    private TextView driverName, licensePlate, alcoholConcentration, statusAlcohol,
            testTime, detectorUsage;
    /**
     * From the "ViewResult" extra, defaulting to false. It picks the result code in
     * `wineTestSuccess` and selects the back path when `type` is not one of 2, 5, 8 or 10.
     */
    private boolean isViewResult;
    /**
     * From the "type" extra, defaulting to 1. The code treats 2/8 and 5/10 as two groups with
     * different endings; any other value falls through to the plain back behaviour.
     */
    private int type;
    private String language, funtionRight;
    /**
     * The record shown on screen, read by nearly every method. If the presenter returns null, the
     * first getter in `onCreate` throws inside the try, so the error dialog is shown and the
     * activity finishes.
     */
    private HistoryResponse data;
    private ConstraintLayout detail;
    /**
     * Set only by the completion dialog's OK button. `backWeb` consumes it into the
     * "isBackToWebWork" extra and then resets it.
     */
    private boolean backToWebWork=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every step of setup is inside this try. Any exception, from a missing view to a bad
        // Base64 image, is reported through `showDialog` and ends the activity.
        try {
            activity = this;
            super.onCreate(savedInstanceState);
            setContentView(R.layout.detail_driver_alcohol);
            isViewResult = getIntent().getBooleanExtra("ViewResult", false);
            type = getIntent().getIntExtra("type", 1);
            // These three values are passed on to the fragment and into every outgoing result or
            // launch intent.
            language = presenter.getLanguage();
            funtionRight = presenter.getFuntionRight();
            data = presenter.getCurrentHistoryResponse();
            // Debug logging only. Nothing below depends on this branch.
            if (data == null) {
                System.out.println("data null-------------");
            } else {
                System.out.println("data -------------" + data);
            }
            driverName = findViewById(R.id.driver_name);
            licensePlate = findViewById(R.id.license_plate);
            alcoholConcentration = findViewById(R.id.alcohol_concentration);
            statusAlcohol = findViewById(R.id.status_alcohol);
            testTime = findViewById(R.id.test_time);
            detectorUsage = findViewById(R.id.detector_usage);
            detail = findViewById(R.id.detailID);
            driverName.setText(data.getDriverName());
            licensePlate.setText(data.getCarNumber());
            // Shown with a fixed unit suffix; the value is used as returned, with no formatting or
            // rounding.
            alcoholConcentration.setText(data.getAlcohol() + " mg/L");
            // Only the value 1 counts as meeting the standard. 0, 2 or any other value shows the
            // not-standard text.
            String alcoholStatus = (data.getIsStandard()==1) ? getString(R.string.text_standard):getString(R.string.text_dont_standard);
            statusAlcohol.setText(alcoholStatus);
            testTime.setText(data.getTime());
            // The count is shown with a fixed unit suffix appended.
            detectorUsage.setText(data.getUsageCount()+"次");
            // `Base64.DEFAULT` accepts standard Base64 with line breaks. `decodeByteArray` returns
            // null when the bytes are not a decodable image.
            byte[] decodedString = Base64.decode(data.getImage(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            BitmapDrawable d = new BitmapDrawable(getResources(), decodedByte);
            // The decoded photo becomes the background of the whole detail layout rather than an
            // image view.
            detail.setBackgroundDrawable(d);
            //Master fragment
            FragmentManager fm = getSupportFragmentManager();
            // The fragment gets the same language, rights and type. Its item clicks arrive back
            // here through `onMasterItemClicked`.
            MasterFragment fragment = MasterFragment.newInstance(language, funtionRight, type);
            fm.beginTransaction().add(R.id.master_fragment_container_detail, fragment, TAG_DETAIL_FRAGMENT)
                    .commit();
            // Automatic routing only happens outside VN. In VN neither dialog appears and the user
            // leaves via back or the menu.
            if (Setting.getInstance().getcountry() != Setting.cType.VN) {
                // Types 2/8: a dialog that cannot be dismissed without OK. OK sets `backToWebWork`
                // before `backWeb`, so the result intent carries "isBackToWebWork" = true.
                if (type == 2 || type == 8) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.checkcompleted);
                    builder.setPositiveButton(R.string.alert_adnormal_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backToWebWork=true;
                            backWeb();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else if (type == 5 || type == 10) {
                    Leave();
                }
            }
        } catch (Exception e) {
            // The tag names where the failure happened. The activity is closed, since the screen
            // may be half built.
            showDialog("onCreateDetail",e.toString());
            finish();
        }
    }

    @Override
    protected IDetailPresenter getPresenterImpl() {
        // Supplies the presenter that `onCreate` reads language, rights, the current record and
        // the device ID from.
        return new DetailPresenterImpl(this);
    }

    /**
     * The result code mirrors `isViewResult`: RESULT_OK when launched to view a result, otherwise
     * RESULT_CANCELED. No data intent is attached.
     */
    public void wineTestSuccess() {
        try {
            System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
            if (isViewResult) {
                setResult(RESULT_OK);
                finish();
                // Passing 0, 0 disables the exit animation, matching the no-animation flag used on
                // the result intents.
                overridePendingTransition(0, 0);
            } else {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(0, 0);
            }
        } catch (Exception ee) {
            // Errors are only reported; unlike `onCreate`, the activity is not finished here.
            showDialog("wineTestSuccessDetail",ee.toString());
        }
    }


    @Override
    public void onBackPressed() {
        // Chooses one of four exits in order: type 2/8, type 5/10, `isViewResult`, then default
        // back.
        if (type == 2 || type == 8) {
            Intent i = new Intent(DetailDriverAlcoholActivity.this, AlcoholActivity.class);
            // "AlcoholTime" is the moment back is pressed, formatted with the default locale, not
            // the record's own `getTime()`.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            i.putExtra("ViewResult", true);
            // The caller reads these keys by exact name. This branch uses underscore names
            // ("Driver_ID", "Car_Number"), while the `isViewResult` branch uses
            // "DriverID"/"CarNumber".
            i.putExtra("Driver_ID", data.getDriverID());
            i.putExtra("Driver_Name", data.getDriverName());
            i.putExtra("Car_Number", data.getCarNumber());
            i.putExtra("Type", type);
            i.putExtra("Language", language);
            i.putExtra("FunctionRight", funtionRight);
            // The concentration is sent as an int in hundredths, rounded. For example, 0.25 mg/L
            // is sent as 25.
            i.putExtra("AlcoholConcentration", Math.round(data.getAlcohol() * 100));
            // Sent as a boolean here, while `openBloodActivity` sends the raw `getIsStandard()`
            // value under the same key.
            i.putExtra("AlcoholStandard", data.getIsStandard() == 1);
            i.putExtra("AlcoholTime", sdf.format(new Date()));
            i.putExtra("AlcoholUsageCount", data.getUsageCount());
            i.putExtra("AlcoholDeviceID", presenter.getDeviceID());
            i.putExtra("CheckSlop", data.getCheckSlop());
            i.putExtra("TestSlop", data.getNowSlop());
            i.putExtra("CheckTemp", data.getCheckTemp());
            i.putExtra("TestTemp", data.getNowTemp());
            i.putExtra("CarUnicode", data.getCarUnicode());
            i.putExtra("Type", type);
            // The photo string travels through a static field, not the intent, so the receiver
            // must read `GlobalData.imageA`.
            GlobalData.imageA = data.getImage();
            // The intent is handed back as this activity's result, not started, so its
            // `AlcoholActivity` target only labels it. The caller gets it in its own result
            // callback.
            setResult(RESULT_OK, i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            finish();
            overridePendingTransition(0, 0);
        } else if (type == 5 || type == 10) {
            // The activity stays open. It finishes in `onActivityResult` when the blood-pressure
            // screen returns.
            openBloodActivity();
        } else if (isViewResult) {
            Intent i = new Intent(DetailDriverAlcoholActivity.this, AlcoholActivity.class);
            i.putExtra("AutoScan", false);
            i.putExtra("Alcohol", data.getAlcohol());
            i.putExtra("DriverName", data.getDriverName());
            i.putExtra("CarNumber", data.getCarNumber());
            i.putExtra("DriverID", data.getDriverID());
            i.putExtra("Language", language);
            i.putExtra("FunctionRight", funtionRight);
            setResult(RESULT_OK, i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            finish();
            overridePendingTransition(0, 0);
        } else {
            // Normal back handling, with the exit animation suppressed.
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * A non-cancelable dialog with a single negative-styled "next step" button. The button opens
     * the blood-pressure screen for types 5/10 and just finishes for any other type.
     */
    private void Leave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.update_dialog_title))
                .setMessage(getResources().getString(R.string.checkcompleted))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.nextstep), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type==5 || type==10)
                            openBloodActivity();
                        else
                            finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Launches `BloodPressureActivity` with the test values under its own key set: "cust_ID",
     * "DriverID" as a String, "Car_Unicode" instead of "CarUnicode", and "currentLang". Request
     * code 1 is matched in `onActivityResult`.
     */
    public void openBloodActivity() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Intent intent = new Intent(this, BloodPressureActivity.class);
        intent.putExtra("ViewResult", true);
        intent.putExtra("cust_ID", data.getCust_id());
        intent.putExtra("DriverName", data.getDriverName());
        intent.putExtra("CarNumber", data.getCarNumber());
        // Concatenating with "" turns the driver ID into a String extra. The receiver must read it
        // with `getStringExtra`.
        intent.putExtra("DriverID", data.getDriverID() + "");
        intent.putExtra("Type", type);
        intent.putExtra("Language", language);
        intent.putExtra("FunctionRight", funtionRight);
        // The cast truncates toward zero, so 0.257 mg/L becomes 25 here, while `onBackPressed`'s
        // `Math.round` gives 26.
        intent.putExtra("AlcoholConcentration", (int) (data.getAlcohol() * 100));
        intent.putExtra("AlcoholStandard", data.getIsStandard());
        intent.putExtra("AlcoholTime", sdf.format(new Date()));
        intent.putExtra("AlcoholUsageCount", data.getUsageCount());
        intent.putExtra("AlcoholDeviceID", presenter.getDeviceID());
        intent.putExtra("CheckSlop", data.getCheckSlop());
        intent.putExtra("TestSlop", data.getNowSlop());
        intent.putExtra("CheckTemp", data.getCheckTemp());
        intent.putExtra("TestTemp", data.getNowTemp());
        intent.putExtra("Car_Unicode", data.getCarUnicode());
        GlobalData.imageA = data.getImage();

        // Rewrites the locale of this app's Resources configuration before launching. This
        // activity's own later string lookups are affected as well as the next screen's.
        Locale locale = new Locale(language);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        intent.putExtra("currentLang", language);
        startActivityForResult(intent, 1);
    }
    /**
     * Takes a `View` so it can serve as a click handler. It sends the click through the same
     * routes as the hardware back button.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onMasterItemClicked(int itemId) {
        // Bound to the calling thread's Looper; it runs the delayed finish posted from
        // `onPageFinished`.
        Handler handler = new Handler();
        switch (itemId) {
            case 1:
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
                // Unlike the other items, this one also finishes immediately instead of only
                // waiting for the page-load callback.
                finishAndHideProgress(handler, "javascript:webView_connect.gotoDispatch();");
                finish();
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }
    /**
     * Shows progress and replaces the `WebViewClient` of the static `MainActivity.webView`, so any
     * client set elsewhere no longer receives callbacks. It then loads the given `javascript:`
     * URL.
     */
    public void finishAndHideProgress(Handler handler, String url) {
        showProgress();
        MainActivity.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The result is returned only when progress is at least 90 when the page finishes.
                // At a lower value nothing is posted and the progress indicator stays up.
                if (MainActivity.webView.getProgress() >= 90) {
                    // The 100 ms delay runs the finish after `onPageFinished` returns.
                    // `hideProgress` is called last, after `finish`.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(DetailDriverAlcoholActivity.this, AlcoholActivity.class);
                            intent.putExtra("isClickMenu", true);
                            setResult(RESULT_OK, intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            finish();
                            overridePendingTransition(0, 0);
                            hideProgress();
                        }
                    }, 100);
                }
            }
        });
        // Cleared before loading so the route is loaded onto an empty view.
        MainActivity.webView.clearView();
        MainActivity.webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                if(type==5 || type==10)
                    finish();
            } else {
                setResult(RESULT_CANCELED, data);
                if(type==5 || type==10)
                    finish();
            }
        }
    }
    /**
     * Returns only "Type", plus "isBackToWebWork" when the flag is set. The flag is cleared so a
     * later `backWeb` call does not repeat it.
     */
    void backWeb(){
        Intent i = new Intent(DetailDriverAlcoholActivity.this, AlcoholActivity.class);
        i.putExtra("Type", type);
        if (backToWebWork) {
            i.putExtra("isBackToWebWork", true);
            backToWebWork = false;
        }
        setResult(RESULT_OK, i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * `mode` true takes the clock-in path (`requestUpdateCarDiver` → `startWork`); false takes the
     * clock-out path (`requestCheckSameCar` → `endWork`). Without a connection a dialog offers a
     * retry, which calls this method again with the same arguments; cancel does nothing.
     */
    void callWork(boolean mode, InsertPhysiologicalDataRequest request){
        if (DetectConnection.checkInternetConnection(this)) {
            if (mode) { // 上班
                DataManager.getInstance().getNetworkHelper().requestUpdateCarDiver(request.getCarUnicode(), request.getDriverName(), request.getDriverID() + "", request.getCustID(), new INetworkResponse<UpdateCarDiverResqponse>() {
                    @Override
                    public void data(UpdateCarDiverResqponse response, String error) {
                        // Network callbacks may arrive off the main thread. `runOnUiThread` moves
                        // the dialog and flow logic onto it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The error string is dropped here. `startWork` tells failure only
                                // by a null response.
                                startWork(request,response);
                            }
                        });
                    }
                });
            } else { // 下班
                DataManager.getInstance().getNetworkHelper().requestCheckSameCar(request.getCarUnicode(), request.getDriverID() + "", new INetworkResponse<CheckSameCarResqponse>() {
                    @Override
                    public void data(CheckSameCarResqponse response, String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                endWork(request,response);
                            }
                        });
                    }
                });
            }
        } else {
            new AlertDialog.Builder(this).setTitle(getString(R.string.messages))
                    .setMessage(getString(R.string.nonetwork))
                    .setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callWork(mode,request);
                        }
                    }).setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    /**
     * A true status carries a DriverLog_ID, which must be a decimal integer string because
     * `Integer.parseInt` throws otherwise. A false status means the car is bound to someone else,
     * and the user may override it. A null response shows the wrong-result message and finishes
     * without setting a result.
     */
    void startWork(InsertPhysiologicalDataRequest request, UpdateCarDiverResqponse data){
        if (data != null && data.isStatus()) {//上班判斷
            request.setDriverLog_ID(Integer.parseInt(data.getDriverLog_ID()));
            InsertPhysiologicalData(true, request);//寫入DriverLog上班時間
        } else {
            if (data != null && !data.isStatus()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The "xxx" and "yyy" placeholders in the string resource are replaced with the
                // car number and current driver taken from the response.
                String mess = getString(R.string.override_car_binding_msg).replace("xxx", data.getCar_Number()).replace("yyy", data.getCar_Driver());
                builder.setMessage(mess);
                builder.setPositiveButton(R.string.alert_adnormal_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        DataManager.getInstance().getNetworkHelper().requestUpdateNewCarDriver(request.getCarUnicode(), request.getDriverName(), request.getDriverID() + "", request.getCustID(), new INetworkResponse<UpdateNewCarDriverResqponse>() {
                            @Override
                            public void data(UpdateNewCarDriverResqponse data, String error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (data != null && data.isStatus()) {
                                            request.setDriverLog_ID(Integer.parseInt(data.getDriverLog_ID()));
                                            InsertPhysiologicalData(true, request);//寫入DriverLog上班時間
                                        } else {
                                            // Shows the server message, or the callback's error
                                            // string when the response is null. `backWeb` then
                                            // runs at once, without waiting for the dialog.
                                            new AlertDialog.Builder(activity)
                                                    .setMessage(activity.getString(R.string.dispath_abnormal)+":"+(data != null ? data.getMsg() : error)).show();
                                            backWeb();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        // Passing null records the test without a check-in.
                        // `InsertPhysiologicalData` then shows no confirmation and goes straight
                        // to `backWeb`.
                        InsertPhysiologicalData(null, request);//寫入DriverLog
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else {
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.wrongresult)).show();
                finish();
            }
        }
    }

    /**
     * A true same-car check releases the binding by calling `requestUpdateCarDiver` with an empty
     * driver name, then records clock-out. A false check offers to update the time for the car
     * bound to another driver. A null check response shows the wrong-result message and calls
     * `backWeb`, unlike `startWork`, which calls `finish`.
     */
    void endWork(InsertPhysiologicalDataRequest request, CheckSameCarResqponse data){
        if (data != null && data.isStatus()) {//下班判斷
            DataManager.getInstance().getNetworkHelper().requestUpdateCarDiver(request.getCarUnicode(), "", request.getDriverID() + "", request.getCustID(), new INetworkResponse<UpdateCarDiverResqponse>() {
                @Override
                public void data(UpdateCarDiverResqponse data, String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null response from this call matches neither branch, so the screen
                            // stays as it is.
                            if (data != null && data.isStatus()) {
                                request.setDriverLog_ID(Integer.parseInt(data.getDriverLog_ID()));
                                InsertPhysiologicalData(false, request);//寫入DriverLog下班時間
                            }else if(data != null && !data.isStatus()){
                                new AlertDialog.Builder(activity)
                                        .setMessage(activity.getString(R.string.dispath_abnormal)+"："+data.getMsg()).show();
                                backWeb();
                            }
                        }
                    });
                }
            });

        } else {
            if (data != null && !data.isStatus()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Here "xxx" is the request's own car number and "yyy" is the driver name the
                // server reports for that car.
                String mess = activity.getString(R.string.override_car_not_binding_msg).replace("xxx", request.getCarNumber()).replace("yyy", data.getDriver_Name());
                builder.setMessage(mess);
                builder.setPositiveButton(R.string.alert_adnormal_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        DataManager.getInstance().getNetworkHelper().requestUpdateTimeSameCar(request.getCarUnicode(), request.getDriverID() + "", new INetworkResponse<UpdateTimeSameCarResqponse>() {
                            @Override
                            public void data(UpdateTimeSameCarResqponse data, String error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (data != null && data.isStatus()) {
                                            // This response is not read for a log ID; the
                                            // request's driver ID is stored as DriverLog_ID
                                            // instead.
                                            request.setDriverLog_ID(request.getDriverID());
                                            InsertPhysiologicalData(false, request);
                                        }else if(data != null && !data.isStatus()) {
                                            new AlertDialog.Builder(activity)
                                                    .setMessage(activity.getString(R.string.dispath_abnormal)+"："+data.getMsg()).show();
                                            backWeb();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InsertPhysiologicalData(null, request);
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else {
                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.wrongresult)).show();
                backWeb();
            }
        }
    }

    /**
     * `blnIn` is tri-state. true shows the clock-in confirmation, false the clock-out
     * confirmation, and null shows nothing. A null response also skips the dialog and calls
     * `backWeb` directly; the error string is not used.
     */
    void InsertPhysiologicalData(Boolean blnIn, InsertPhysiologicalDataRequest request) {
        DataManager.getInstance().getNetworkHelper().requestInsertPhysiologicalData(request, (response, error) -> {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (response != null && blnIn != null) {
                        // Unboxing is reached only after the null check above. The chosen
                        // message's OK button leads to `backWeb`, so the screen closes after
                        // acknowledgement.
                        int txt = blnIn ? R.string.check_in_time_ok : R.string.check_out_time_ok;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(txt));
                        builder.setPositiveButton(R.string.alert_adnormal_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                backWeb();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }else {//返回WEB
                        backWeb();
                    }
                }
            });
        });
    }
}
