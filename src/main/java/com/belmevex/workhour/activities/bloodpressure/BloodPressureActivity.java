/*
 * Runs a blood-pressure check screen that has two pager tabs: a check tab that starts a bracelet
 * reading through VPOperateManagerLib and shows the result, and a history tab that asks the server
 * for past readings. The launch intent fills the driver, car and alcohol fields. A finished
 * reading enters through SendBloodInsert, which merges it into the shared
 * InsertPhysiologicalDataRequest from UserData and then either returns a result to AlcoholActivity
 * or posts the request. The blnRun flag is shared by the click handlers, the progress thread and
 * runStop, and it lets only one measurement run at a time. callWork, startWork and endWork chain
 * the check-in and check-out requests, which end in InsertPhysiologicalData and backWeb.
 */
package com.belmevex.workhour.activities.bloodpressure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.alcohol.AlcoholActivity;
import com.belmevex.workhour.activities.alcohol.IntroductionActivity;
import com.belmevex.workhour.activities.alcohol.adapter.ItemDecoration;
import com.belmevex.workhour.activities.main.DetectConnection;
import com.belmevex.workhour.data.DataManager;
import com.belmevex.workhour.data.global.ContextHolder;
import com.belmevex.workhour.data.global.UserData;
import com.belmevex.workhour.data.network.INetworkResponse;
import com.belmevex.workhour.data.network.NetworkRequest;
import com.belmevex.workhour.data.network.model.request.InsertPhysiologicalDataRequest;
import com.belmevex.workhour.data.network.model.response.CheckSameCarResqponse;
import com.belmevex.workhour.data.network.model.response.ModifyResqponse;
import com.belmevex.workhour.data.network.model.response.UpdateCarDiverResqponse;
import com.belmevex.workhour.data.network.model.response.UpdateNewCarDriverResqponse;
import com.belmevex.workhour.data.network.model.response.UpdateTimeSameCarResqponse;
import com.belmevex.workhour.utils.PermissionUtils;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult switches on.
     */
    static final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 0x55;
    TextView tv_driver, tv_number, tv_link, tv_brokenlink, tv_check, tv_measure_time, tv_heart_rate, tv_blood_pressure;
    SeekCircle seekCircle;
    /**
     * Shared formatter. SendBloodHistory sets its zone to Asia/Taipei and the zone stays set, so
     * SendBloodInsert stamps times in that zone once history has been requested, and in the device
     * default zone before that.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Taken from the AutoScan extra, and true when the extra is absent.
     */
    boolean autoScan = true;
    public String DriverLog_ID = null;
    /**
     * Current pager tab, with 0 for check and 1 for history, written by the tab listener. The
     * spinner listener, the no-data toast and the result handlers all test it before touching the
     * UI.
     */
    int tabLayoutIndex = 0;
    BloodPressureActivity activity;
    /**
     * Reading shown by ShowInfoData. initCheckUI clears it and SendBloodInsert replaces it with
     * the incoming reading.
     */
    BloodInfo bloodInfo = new BloodInfo();
    /**
     * Written by the background progress thread and read by the runnables it posts to the UI
     * thread.
     */
    int seekCircleIndex = 0;
    /**
     * True while a measurement is in progress. It is set by the check button, progressBarRun or
     * SetRun, and cleared by runStop or SetRun(false); clearing it also ends the progress thread's
     * loop.
     */
    boolean blnRun = false;
    /**
     * Appended to the locked label by setLink. getLink compares against the same concatenation, so
     * this value must not change between the two calls.
     */
    String mac_address = "";

    private String cust_id, driver, carNumber, language, functionRight;
    private int driverID;
    private int type;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> pageList;
    Context activityContext;
    VPOperateManagerLib vPOperateManagerLib;

    /**
     * Alcohol test values copied from the intent extras in onCreate, each with the default given
     * there.
     */
    int AlcoholConcentration = 0;

    int AlcoholUsageCount = 0;
    int AlcoholStandard = 1;
    String AlcoholTime, AlcoholDriverImage, AlcoholDeviceID;
    String CarUnicode = "";
    int CheckSlop = 0, TestSlop = 0;
    int CheckTemp = 0, TestTemp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The return value is discarded here. SendBloodInsert fetches the request again when it
        // needs it.
        UserData.getInstance().getCurrentPhysiologicalDataRequest();
        ContextHolder.initial(this);
        setContentView(R.layout.activity_bloodpressure);
        Log.d("eup", "blood:" + Thread.currentThread().getName());
        // Must be assigned before initTabLayout, which calls activity.getSupportFragmentManager()
        // and would hit a null reference otherwise.
        activity = this;
        initTabLayout();

        autoScan = getIntent().getBooleanExtra("AutoScan", true);
        cust_id = getIntent().getStringExtra("cust_ID");
        driver = getIntent().getStringExtra("DriverName");
        if (driver == null) driver = "";
        carNumber = getIntent().getStringExtra("CarNumber");
        if (carNumber == null) carNumber = "";
        type = getIntent().getIntExtra("Type", 1);
        // The DriverID extra must be a decimal integer string. A missing or non-numeric value
        // makes Integer.parseInt throw NumberFormatException out of onCreate.
        driverID = Integer.parseInt(getIntent().getStringExtra("DriverID"));
        // Objects.toString turns a missing Language or FunctionRight extra into an empty string
        // instead of null.
        language = Objects.toString(getIntent().getStringExtra("Language"), "");
        functionRight = Objects.toString(getIntent().getStringExtra("FunctionRight"), "");
        AlcoholConcentration = getIntent().getIntExtra("AlcoholConcentration", 0);
        AlcoholStandard = getIntent().getIntExtra("AlcoholStandard", 1);
        AlcoholTime = getIntent().getStringExtra("AlcoholTime");
        AlcoholUsageCount = getIntent().getIntExtra("AlcoholUsageCount", 0);
        AlcoholDriverImage = getIntent().getStringExtra("AlcoholDriverImage");
        AlcoholDeviceID = getIntent().getStringExtra("AlcoholDeviceID");
        CheckSlop = getIntent().getIntExtra("CheckSlop", 0);
        TestSlop = getIntent().getIntExtra("TestSlop", 0);
        CheckTemp = getIntent().getIntExtra("CheckTemp", 0);
        TestTemp = getIntent().getIntExtra("TestTemp", 0);

        // This replaces the "" default and can set the field to null when the Car_Unicode extra is
        // absent. SendBloodInsert copies the value as it is.
        CarUnicode = getIntent().getStringExtra("Car_Unicode");
        requestCamera();
        activityContext = this;
        // Created last in onCreate. The check button uses it directly, while onPause and the
        // unlink button test it for null first.
        vPOperateManagerLib = new VPOperateManagerLib(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The bracelet is disconnected on pause only when the link label shows the locked text
            // (see getLink). Any exception is logged so that pausing never fails.
            if (vPOperateManagerLib != null) if (getLink())
                vPOperateManagerLib.setDisConn();
        } catch (Exception e) {
            Log.d("eup", e.toString());
        }
    }

    private void requestCamera() {
        PermissionUtils.requestPermissionCamera(this, "Request Camera", "You need turn on permission camera");
    }

    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * Locks the check controls and starts a background thread that sweeps the progress circle
     * until blnRun turns false. The work is posted to the UI thread so that the blnRun
     * test-and-set and the view changes happen there.
     */
    public void progressBarRun() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns early when a run is already active, so a second call cannot start a
                // second sweeping thread.
                if (blnRun) return;
                blnRun = true;
                tv_check.setText(getString(R.string.conning));
                tv_check.setEnabled(false);
                tv_brokenlink.setEnabled(false);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        seekCircleIndex = 0;
                        // The loop stops only when runStop or SetRun(false) clears blnRun. Nothing
                        // else ends the thread.
                        while (blnRun) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    seekCircle.setProgress(seekCircleIndex);
                                }
                            });
                            // The index climbs 0, 1, … 101 and then resets to 0. At 100 ms per
                            // step, one full sweep takes about 10 seconds.
                            if (seekCircleIndex > 100)
                                seekCircleIndex = 0;
                            else seekCircleIndex++;
                            try {
                                sleep(100);
                            } catch (Exception e) {
                                Log.d("eup", e.toString());
                            }
                        }
                    }
                };
                thread.start();

            }
        });
    }

    /**
     * Binds the check page's views and wires its two buttons. It must run before ShowInfoData,
     * setLink, runStop or progressBarRun, because all of them dereference these fields.
     */
    public void initCheckUI(View v) {
        seekCircle = (SeekCircle) v.findViewById(R.id.seekCircle);
        tv_check = (TextView) v.findViewById(R.id.tv_check);
        tv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // blnRun is set before showData, so taps during a measurement are ignored
                    // until runStop or SetRun(false) clears the flag. If showData throws, the flag
                    // is reset so the button works again.
                    if (!blnRun) {
                        // When there is no network, isConnected shows its own toast, so a tap then
                        // does nothing else.
                        if (isConnected()) {
                            blnRun = true;
                            vPOperateManagerLib.showData();
                        }
                    }
                } catch (Exception e) {
                    Log.d("eup", e.toString());
                    blnRun = false;
                }
            }
        });
        tv_driver = (TextView) v.findViewById(R.id.Driver_Name);
        tv_number = (TextView) v.findViewById(R.id.License_Plate);
        tv_link = (TextView) v.findViewById(R.id.tv_link);
        tv_brokenlink = (TextView) v.findViewById(R.id.tv_brokenlink);
        tv_brokenlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The unlink button disconnects only when the label currently shows the locked
                    // text.
                    if (vPOperateManagerLib != null) if (getLink())
                        vPOperateManagerLib.setDisConn();

                } catch (Exception e) {
                    Log.d("eup", e.toString());
                }
            }
        });
        tv_driver.setText(driver);
        tv_number.setText(carNumber);
        tv_measure_time = (TextView) v.findViewById(R.id.tv_measure_time);
        tv_heart_rate = (TextView) v.findViewById(R.id.tv_heart_rate);
        tv_blood_pressure = (TextView) v.findViewById(R.id.tv_blood_pressure);
        {
            // The reading is cleared so that the first ShowInfoData shows the "--" placeholders
            // and no measure time.
            bloodInfo.DateTime = null;
            bloodInfo.HBloodPressure = null;
            bloodInfo.LBloodPressure = null;
            bloodInfo.Hearrate = null;
        }
        ShowInfoData();
    }

    /**
     * Returns true when the first argument (diastolic) is at least 60 and the second (systolic) is
     * at most 120. ShowInfoData passes LBloodPressure first and HBloodPressure second. For
     * example, 70 with 118 gives true, while 55 with 110 or 70 with 125 gives false.
     */
    public boolean checkNormalRegion_BP(int BloodDBP, int BloodSBP) {
        if (BloodDBP >= 60 && BloodSBP <= 120) return true;
        else return false;
    }

    /**
     * Inclusive range 50 to 100 BPM. For example, 50 and 100 give true, and 49 or 101 give false.
     */
    public boolean checkNormalRegion_HEART(int heartRate) {
        if (heartRate >= 50 && heartRate <= 100) return true;
        else return false;
    }

    private RecyclerView recyclerView;
    private Spinner optionHistorySpinner;

    /**
     * Binds the history page: a spinner of day-range options and a list of readings. Each
     * selection made on the history tab sends a new history request.
     */
    public void initHistoryUI(View v) {
        optionHistorySpinner = (Spinner) v.findViewById(R.id.option_history_spinner);
        ArrayAdapter<CharSequence> historyAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, activity.getResources().getStringArray(R.array.options_history));
        optionHistorySpinner.setAdapter(historyAdapter);

        recyclerView = (RecyclerView) v.findViewById(R.id.history_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
        recyclerView.addItemDecoration(new ItemDecoration(activity.getApplicationContext()));

        optionHistorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selection events also fire when the adapter is attached and when the tab
                // listener resets the selection to 0. This guard drops every event unless the
                // history tab is showing.
                if (tabLayoutIndex != 1) return;
                String s = optionHistorySpinner.getSelectedItem().toString();
                // The day count is the leading space-separated token of the item text, so an item
                // reading "7 days" yields 7. A non-numeric leading token throws
                // NumberFormatException, and nothing in this listener catches it.
                int option = Integer.parseInt(Objects.toString((s != null && s.length() > 0) ? s.split(" ")[0] : optionHistorySpinner.getSelectedItem().toString().charAt(0), ""));
                SendBloodHistory(option);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Updates the link label and the unlink button's icon on the UI thread, so any thread may call
     * it.
     */
    public void setLink(boolean blnLink) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (blnLink) {
                    // getLink compares against exactly this string, so the label text also serves
                    // as the connection state.
                    tv_link.setText(getString(R.string.bracelet_locked) + mac_address);
                    tv_link.setTextColor(Color.BLUE);
                    tv_brokenlink.setBackgroundResource(R.drawable.connect);
                } else {
                    tv_link.setText(getString(R.string.bracelet_unlock));
                    tv_link.setTextColor(Color.RED);
                    tv_brokenlink.setBackgroundResource(R.drawable.disconnect);
                }
            }
        });
    }

    /**
     * Requests the readings from the last days days up to now for this driver. sendSVL delivers
     * the reply to showHistory.
     */
    void SendBloodHistory(int days) {
        JSONObject jsonParam = null;
        try {
            // The zone set here stays on the shared formatter for every later format call,
            // including the DateTime stamp in SendBloodInsert.
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            String currentTime = sdf.format(new Date());
            Date today = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(today);
            // For example, if it is now 10:00 on day D, days = 7 gives a start time of 10:00 on
            // day D−7 and an end time of now.
            cal.add(Calendar.DAY_OF_MONTH, -days);
            Date lastDate = cal.getTime();
            String lastTime = sdf.format(lastDate);
            jsonParam = new JSONObject();
            jsonParam.put("Driver_ID", driverID);
            jsonParam.put("StartTime", lastTime);
            jsonParam.put("EndTime", currentTime);
            jsonParam.put("MethodName", "GetBloodPressureRecord");
            // The JSON is built before the connectivity check. When offline, isConnected shows a
            // toast and no request thread starts.
            if (isConnected()) {
                // The network call runs off the UI thread, and sendSVL posts the result back to
                // it.
                Thread thread = new Thread(new sendSVL("GetBloodPressureRecord", jsonParam));
                thread.start();
            }
        } catch (JSONException jsonException) {
            Log.d("eup", jsonException.toString());
        }
    }

    /**
     * Ends a measurement on the UI thread. A null argument shows only the remeasure label, true
     * adds the success text and false adds the failure text. Clearing blnRun also stops the
     * progress thread and re-enables both buttons.
     */
    public void runStop(Boolean b) {
        runOnUiThread(new Runnable() {
            public void run() {
                blnRun = false;
                if (b == null) tv_check.setText(getString(R.string.remeasuring));
                else if (b) tv_check.setText(getString(R.string.measuring_success) + getString(R.string.remeasuring));
                else tv_check.setText(getString(R.string.measuring_failure) + getString(R.string.remeasuring));
                tv_check.setEnabled(true);
                tv_brokenlink.setEnabled(true);
                seekCircle.setProgress(0);
            }
        });
    }

    /**
     * Receives a finished reading: it stops the progress UI, stamps the reading and merges it into
     * the shared request. Any exception is logged and the reading goes no further.
     */
    public void SendBloodInsert(BloodInfo _bloodInfo) {
        try {
            // The progress UI is stopped first, so the screen leaves the measuring state even if a
            // later step throws.
            runStop(true);
            // The field now refers to the caller's object, and the time stamp on the next line is
            // written into that same object.
            bloodInfo = _bloodInfo;
            bloodInfo.DateTime = sdf.format(new Date());
            InsertPhysiologicalDataRequest data = UserData.getInstance().getCurrentPhysiologicalDataRequest();
            // When the shared request already holds alcohol data, its driver and car fields are
            // kept. Otherwise they are filled from this activity's extras.
            if (!data.isHaveAlcohol()) {
                data.setCustID(cust_id);
                data.setDriverName(driver);
                data.setDriverID(driverID);
                data.setCarNumber(carNumber);
                data.setCarUnicode(CarUnicode);
            }
            data.setHaveBloodPressure(true);
            data.setHeartRate(bloodInfo.Hearrate);
            data.setLowPressure(bloodInfo.LBloodPressure);
            data.setHighPressure(bloodInfo.HBloodPressure);

            // For types 4, 5, 9 and 10 nothing is posted here. The reading stays in the shared
            // request and the activity returns to AlcoholActivity through LeavePageToWeb.
            if (type == 4 || type == 9 || type == 5 || type == 10) {
                backToWebWork = true;
                LeavePageToWeb();
            } else {
                SendBloodData(data);
            }
        } catch (Exception e) {
            Log.d("eup", e.toString());
        }
    }

    /**
     * Posts the merged request. A null response shows the error text in a dialog; otherwise the
     * check tab refreshes the shown reading and ends the run.
     */
    void SendBloodData(InsertPhysiologicalDataRequest data) {
        DataManager.getInstance().getNetworkHelper().requestInsertPhysiologicalData(data, new INetworkResponse<ModifyResqponse>() {
            @Override
            public void data(ModifyResqponse response, String error) {

                if (response == null) {
                    // The reply comes on NetworkRequest's executor thread, which has no Looper, so
                    // the dialog is built on the UI thread.
                    runOnUiThread(() -> new AlertDialog.Builder(BloodPressureActivity.this)
                            .setTitle(getString(R.string.messages))
                            .setMessage("BloodError:" + error)
                            .setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show());
                } else {
                    runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          // The circle is reset on any tab, but the reading text
                                          // and button state are updated only when the check tab
                                          // is showing.
                                          seekCircle.setProgress(0);
                                          if (tabLayoutIndex == 0) if (response != null) {
                                              ShowInfoData();
                                              runStop(true);
                                          } else
                                              runStop(false);

                                      }
                                  }
                    );
                }
            }
        });
    }

    private void Leave() {
        // Builds a dialog that cannot be cancelled, so its single button is the only way out, and
        // that button finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.update_dialog_title))
                .setMessage(getResources().getString(R.string.checkcompleted))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.nextstep), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Set by SendBloodInsert just before LeavePageToWeb. It is read once in the dialog button and
     * then cleared, so the isBackToWebWork extra goes out only once per set.
     */
    private boolean backToWebWork = false;

    /**
     * Shows a dialog that cannot be cancelled. Its button sets a RESULT_OK result carrying Type,
     * plus isBackToWebWork when flagged, and then finishes.
     */
    private void LeavePageToWeb() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.update_dialog_title))
                .setMessage(getResources().getString(R.string.checkcompleted))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.nextstep), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getBaseContext(), AlcoholActivity.class);
                        intent.putExtra("Type", type);
                        if (backToWebWork) {
                            intent.putExtra("isBackToWebWork", true);
                            backToWebWork = false;
                        }
                        // setResult must come before finish so that the launching activity
                        // receives this intent as the result. The no-animation flag rides on the
                        // result intent.
                        setResult(RESULT_OK, intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        finish();
                    }
                });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void showHistory(List<BloodHistoryInfo> list) {
        // A new adapter is attached on every call, so the previous rows are fully replaced, even
        // by an empty list.
        recyclerView.setAdapter(new BloodHistoryAdapter(this, list));
    }

    private void initTabLayout() {
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        // The pager is bound and the selection listener added before the adapter is set. The tabs
        // are created from the adapter, and their custom views appear only once the listener runs
        // changeViewTab.
        tabLayout.setupWithViewPager(viewPager);
        changeIconTab(tabLayout);
        // The order of addFragment calls fixes the tab positions: 0 for check and 1 for history.
        // tabLayoutIndex and changeViewTab both rely on this order.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(activity.getSupportFragmentManager());
        viewPagerAdapter.addFragment(new CheckFragment(), null);
        viewPagerAdapter.addFragment(new HistoryFragment(), null);
        viewPager.setAdapter(viewPagerAdapter);

    }

    private void changeIconTab(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TabLayout.Tab tabCheck = tabLayout.getTabAt(0);
                TabLayout.Tab tabHistory = tabLayout.getTabAt(1);
                // The index is stored before the spinner reset below. The spinner listener reads
                // it, so with index 0 the reset sends no request.
                tabLayoutIndex = tab.getPosition();
                if (tab.getPosition() == 0) {
                    changeViewTab(tabCheck, 0, true);
                    changeViewTab(tabHistory, 1, false);
                    if (optionHistorySpinner != null) optionHistorySpinner.setSelection(0);
                } else {
                    changeViewTab(tabCheck, 0, false);
                    changeViewTab(tabHistory, 1, true);
                    // Opening the history tab first loads a one-day window. The null test skips
                    // this when the history page has not bound its spinner yet.
                    if (optionHistorySpinner != null) SendBloodHistory(1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Styles a tab's title: black when selected and grey otherwise, with the text chosen by index
     * (0 for check, otherwise history). The custom view is inflated once per tab and reused
     * afterwards.
     */
    private void changeViewTab(TabLayout.Tab tab, int index, boolean selected) {
        View v;
        if (tab.getCustomView() != null) {
            v = tab.getCustomView();
        } else {
            v = activity.getLayoutInflater().inflate(R.layout.tabbar_custom_view, null);
            tab.setCustomView(v);
        }
        TextView title = (TextView) v.findViewById(R.id.title_textview);
        if (selected) {
            if (index == 0) {
                title.setTextColor(Color.BLACK);
                title.setText(activity.getString(R.string.tab_start_bloodpressure_test));
            } else {
                title.setTextColor(Color.BLACK);
                title.setText(activity.getString(R.string.tab_bloodpressure_history));
            }
        } else {
            if (index == 0) {
                title.setTextColor(Color.GRAY);
                title.setText(activity.getString(R.string.tab_start_bloodpressure_test));
            } else {
                title.setTextColor(Color.GRAY);
                title.setText(activity.getString(R.string.tab_bloodpressure_history));
            }
        }
    }

    /**
     * Returns true only for an active, connected network. Any other result, including an exception
     * from the system service, falls through to a no-network toast and false, so callers need no
     * message of their own.
     */
    boolean isConnected() {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected())
                return true;
        } catch (Exception e) {
            Log.d("eup", e.toString());
        }
        Toast.makeText(this.activity, getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_BLUETOOTH: {
                if (grantResults.length > 0) {
                }
            }
        }
    }

    /**
     * Lets code outside this file set or clear the running flag directly. Clearing it also stops a
     * progress thread started by progressBarRun.
     */
    public void SetRun(boolean run) {
        blnRun = run;
    }

    /**
     * Locks the check controls like progressBarRun but starts no thread. Progress is then driven
     * step by step through progressBarRun(int).
     */
    public void progressBarRunStart() {
        runOnUiThread(new Runnable() {
            public void run() {
                tv_check.setText(getString(R.string.conning));
                tv_check.setEnabled(false);
                tv_brokenlink.setEnabled(false);
            }
        });
    }

    /**
     * Sets the circle to the given value on the UI thread, so a callback thread may call it.
     */
    public void progressBarRun(int i) {
        runOnUiThread(new Runnable() {
            public void run() {
                seekCircle.setProgress(i);
            }
        });
    }

    /**
     * Reports a link only while the label text equals the locked string plus mac_address, the
     * exact text setLink(true) writes.
     */
    public boolean getLink() {
        if (tv_link.getText().equals(getString(R.string.bracelet_locked) + mac_address))
            return true;
        else return false;
    }

    /**
     * Writes the current reading into the check page and colours out-of-range values red. Missing
     * values show as "--".
     */
    void ShowInfoData() {
        tv_measure_time.setText(bloodInfo.DateTime);
        tv_heart_rate.setText((bloodInfo.Hearrate == null ? "--" : "" + bloodInfo.Hearrate) + "BPM");
        // For example, a high pressure of 130 with no low pressure shows "130/--mmHg", and a
        // missing heart rate shows "--BPM".
        tv_blood_pressure.setText((bloodInfo.HBloodPressure == null ? "--" : "" + bloodInfo.HBloodPressure) + "/" + (bloodInfo.LBloodPressure != null ? "" + bloodInfo.LBloodPressure : "--") + "mmHg");
        if (bloodInfo.Hearrate != null && !checkNormalRegion_HEART(bloodInfo.Hearrate))
            tv_heart_rate.setTextColor(Color.RED);
        else tv_heart_rate.setTextColor(Color.BLACK);
        // Red is used only when both pressures are present and checkNormalRegion_BP returns false,
        // so a partial reading stays black.
        if (bloodInfo.LBloodPressure != null && bloodInfo.HBloodPressure != null
                && !checkNormalRegion_BP(bloodInfo.LBloodPressure, bloodInfo.HBloodPressure))
            tv_blood_pressure.setTextColor(Color.RED);
        else tv_blood_pressure.setTextColor(Color.BLACK);
    }

    public void onShowIntroduction(View view) {
        Intent intent = new Intent(this, IntroductionActivity.class);
        intent.putExtra("strPic", "bloodpressure_img");
        intent.putExtra("Language", language);
        startActivity(intent);
    }

    /**
     * A Runnable that posts jsonParam through NetworkRequest on its own thread. MethodName then
     * selects how the reply is handled on the UI thread.
     */
    public class sendSVL implements Runnable {
        JSONObject jsonParam;
        String MethodName;

        public sendSVL(String MethodName, JSONObject jsonParam) {
            this.MethodName = MethodName;
            this.jsonParam = jsonParam;
        }

        @Override
        public void run() {
            try {
                NetworkRequest.newRequest(jsonParam, new NetworkRequest.IRequestCallback() {
                    @Override
                    public void onCompleted(JSONObject response) {
                        try {
                            // getInt and getJSONArray throw when the status or result keys are
                            // missing. The catch below only logs, so the UI is not updated for
                            // that reply.
                            int status = response.getInt("status");
                            // The array is serialized to a string and parsed again inside the UI
                            // runnable.
                            String strResult = response.getJSONArray("result").toString();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (MethodName.equals("GetBloodPressureRecord")) {
                                        List<BloodHistoryInfo> historyList = new ArrayList<>();
                                        // Status 1 fills the list, and status 3 shows a no-data
                                        // toast on the history tab. Any other status leaves the
                                        // list empty, and because showHistory runs in every case,
                                        // the old rows are always cleared.
                                        if (status == 1) {
                                            try {
                                                JSONArray array = new JSONArray(strResult);
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject jsonObject = array.getJSONObject(i);
                                                    BloodHistoryInfo info = new BloodHistoryInfo();
                                                    info.DateTime = jsonObject.getString("DateTime");
                                                    info.HeartRate = jsonObject.getInt("HeartRate");
                                                    info.LowPressure = jsonObject.getInt("LowPressure");
                                                    info.HighPressure = jsonObject.getInt("HighPressure");
                                                    info.BloodOxygen = jsonObject.getString("BloodOxygen");
                                                    info.BreathRate = jsonObject.getString("BreathRate");
                                                    historyList.add(info);
                                                }
                                                // Newest entries come first. The order is a string
                                                // comparison of DateTime, which matches time order
                                                // only when every value uses the same zero-padded
                                                // pattern.
                                                Collections.sort(historyList, new Comparator<BloodHistoryInfo>() {
                                                    @Override
                                                    public int compare(BloodHistoryInfo lhs, BloodHistoryInfo rhs) {
                                                        return rhs.DateTime.compareTo(lhs.DateTime);
                                                    }
                                                });
                                            } catch (JSONException je) {
                                                // A parse error part way through the array skips the
                                                // sort. The rows read before the error are still
                                                // shown, in server order.
                                                je.printStackTrace();
                                            }
                                        } else if (status == 3) {
                                            if (tabLayoutIndex == 1) {
                                                Toast.makeText(BloodPressureActivity.this.activity, getString(R.string.nodata), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        showHistory(historyList);
                                    } else if (MethodName.equals("InsertPhysiologicalData")) {
                                        seekCircle.setProgress(0);
                                        // The reply is applied only when the check tab is showing.
                                        // Status 1 counts as success and any other status as
                                        // failure.
                                        if (tabLayoutIndex == 0) if (status == 1) {
                                            ShowInfoData();
                                            runStop(true);
                                        } else
                                            runStop(false);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.d("eup", e.toString());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Errors are only logged. The list and the check UI stay as they were.
                        Log.d("euponError", message);
                    }
                });
            } catch (Exception e) {
                Log.d("eup", e.toString());
            }
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, where the position in each list is the
     * pager position. Titles are passed as null in this file, so the tabs show only their custom
     * views.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Empties both lists together so that fragment and title positions stay aligned.
         */
        public void clear() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }
    }

    /**
     * Finishes the activity and suppresses the exit transition.
     */
    void backWeb() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Check-in (startWork true) rebinds the car and driver, then runs startWork. Check-out first
     * asks whether the driver holds the same car, then runs endWork. Both callbacks go through the
     * UI thread because they show dialogs.
     */
    void callWork(boolean startWork, InsertPhysiologicalDataRequest data) {
        if (DetectConnection.checkInternetConnection(this)) {
            if (startWork)
                DataManager.getInstance().getNetworkHelper().requestUpdateCarDiver(data.getCarUnicode(), data.getDriverName(), data.getDriverID() + "", data.getCustID(), new INetworkResponse<UpdateCarDiverResqponse>() {
                    @Override
                    public void data(UpdateCarDiverResqponse response, String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startWork(data, response);
                            }
                        });
                    }
                });
            else
                DataManager.getInstance().getNetworkHelper().requestCheckSameCar(data.getCarUnicode(), data.getDriverID() + "", new INetworkResponse<CheckSameCarResqponse>() {
                    @Override
                    public void data(CheckSameCarResqponse response, String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                endWork(data, response);
                            }
                        });
                    }
                });
        } else
            new AlertDialog.Builder(activityContext)
                    .setTitle(getString(R.string.messages))
                    .setMessage(getString(R.string.nonetwork))
                    .setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The retry calls callWork again and checks the connection again, so
                            // while offline the dialog can keep returning until the user cancels.
                            callWork(startWork, data);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();

    }

    /**
     * Handles the car-binding reply. Success records the DriverLog_ID and inserts the data as a
     * check-in. A refusal asks whether to take over the car. A null reply shows an error and
     * finishes.
     */
    void startWork(InsertPhysiologicalDataRequest data, UpdateCarDiverResqponse response) {
        if (response != null && response.isStatus()) {
            // The server's DriverLog_ID must be numeric. Otherwise Integer.parseInt throws inside
            // this UI callback.
            data.setDriverLog_ID(Integer.parseInt(response.getDriverLog_ID()));
            InsertPhysiologicalData(true, data);
        } else if (response != null && response.isStatus() == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String carInfoMsgTemp = getString(R.string.override_car_binding_msg);
            // The xxx and yyy placeholders in the message are replaced with the car number and the
            // driver currently bound to it.
            String carInfoMsgStr = carInfoMsgTemp.replace("xxx", response.getCar_Number()).replace("yyy", response.getCar_Driver());
            builder.setMessage(carInfoMsgStr);
            builder.setPositiveButton(R.string.alert_adnormal_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming sends a take-over request. Success proceeds to the check-in
                    // insert; a failure shows the server message, or the error text when there is
                    // no response, and then leaves through backWeb.
                    DataManager.getInstance().getNetworkHelper().requestUpdateNewCarDriver(data.getCarUnicode(), data.getDriverName(), data.getDriverID() + "", data.getCustID(), new INetworkResponse<UpdateNewCarDriverResqponse>() {
                        @Override
                        public void data(UpdateNewCarDriverResqponse response, String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (response != null && response.isStatus()) {
                                        data.setDriverLog_ID(Integer.parseInt(response.getDriverLog_ID()));
                                        InsertPhysiologicalData(true, data);
                                    } else {
                                        new AlertDialog.Builder(BloodPressureActivity.this.activity)
                                                .setMessage(BloodPressureActivity.this.activity.getString(R.string.dispath_abnormal) + ":" + (response != null ? response.getMsg() : error)).show();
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
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling still inserts the data, but passes null, so
                    // InsertPhysiologicalData shows no confirmation and simply leaves.
                    InsertPhysiologicalData(null, data);
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.wrongresult)).show();
            finish();
        }
    }

    /**
     * Handles the check-out same-car reply. A match clears the driver on the car before inserting.
     * A mismatch asks whether to still record the time. A null reply shows an error and leaves.
     */
    void endWork(InsertPhysiologicalDataRequest data, CheckSameCarResqponse response) {
        if (response != null && response.isStatus()) {
            // The empty driver name sent here unbinds the driver from the car.
            DataManager.getInstance().getNetworkHelper().requestUpdateCarDiver(data.getCarUnicode(), "", data.getDriverID() + "", data.getCustID(), new INetworkResponse<UpdateCarDiverResqponse>() {
                @Override
                public void data(UpdateCarDiverResqponse response, String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null && response.isStatus()) {
                                data.setDriverLog_ID(Integer.parseInt(response.getDriverLog_ID()));
                                InsertPhysiologicalData(false, data);
                            } else if (response != null && response.isStatus() == false) {
                                new AlertDialog.Builder(BloodPressureActivity.this.activity)
                                        .setMessage(BloodPressureActivity.this.activity.getString(R.string.dispath_abnormal) + "：" + response.getMsg()).show();
                                backWeb();
                            }
                        }
                    });
                }
            });
        } else if (response != null && response.isStatus() == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String carInfoMsgTemp = activity.getString(R.string.override_car_not_binding_msg);
            // Here xxx becomes this driver's car number and yyy the driver name from the reply.
            String carInfoMsgStr = carInfoMsgTemp.replace("xxx", data.getCarNumber()).replace("yyy", response.getDriver_Name());
            builder.setMessage(carInfoMsgStr);
            builder.setPositiveButton(R.string.alert_adnormal_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming records the time without a new DriverLog_ID and then inserts the
                    // data as a check-out. A refusal shows the server message and leaves.
                    DataManager.getInstance().getNetworkHelper().requestUpdateTimeSameCar(data.getCarUnicode(), data.getDriverID() + "", new INetworkResponse<UpdateTimeSameCarResqponse>() {
                        @Override
                        public void data(UpdateTimeSameCarResqponse response, String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (response != null && response.isStatus()) {
                                        data.setDriverLog_ID(data.getDriverLog_ID());
                                        InsertPhysiologicalData(false, data);
                                    } else if (response != null && response.isStatus() == false) {
                                        new AlertDialog.Builder(BloodPressureActivity.this.activity)
                                                .setMessage(BloodPressureActivity.this.activity.getString(R.string.dispath_abnormal) + "：" + response.getMsg()).show();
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
                public void onClick(DialogInterface dialog, int which) {
                    // Same as on check-in: the data is inserted with no confirmation dialog.
                    InsertPhysiologicalData(null, data);
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.wrongresult)).show();
            backWeb();
        }
    }

    /**
     * Posts the request, then leaves through backWeb. startWork is three-valued: true shows the
     * check-in confirmation and false the check-out one, both only when the response is non-null,
     * while null shows nothing. A null response also leaves without any message.
     */
    void InsertPhysiologicalData(Boolean startWork, InsertPhysiologicalDataRequest data) {
        DataManager.getInstance().getNetworkHelper().requestInsertPhysiologicalData(data, new INetworkResponse<ModifyResqponse>() {
            @Override
            public void data(ModifyResqponse response, String error) {
                runOnUiThread(() -> {
                    if (response != null && startWork != null) {
                        // The dialog cannot be cancelled, so backWeb runs only when its button is
                        // pressed.
                        int dialogMsgId = startWork ? R.string.check_in_time_ok : R.string.check_out_time_ok;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(dialogMsgId));
                        builder.setPositiveButton(R.string.alert_adnormal_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                backWeb();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        backWeb();
                    }
                });
            }
        });
    }
}
