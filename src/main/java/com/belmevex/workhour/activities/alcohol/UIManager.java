/*
 * Runs the alcohol breath-test screen of AlcoholActivity and answers its IBleView callbacks.
 * initUI builds a two-tab pager. initMainUI and initHistoryUI then bind the views inside each tab,
 * and every callback below uses the fields they set, so those fields stay null until that binding
 * happens. Pressure readings enter through updateMeasure, which turns each one into a gauge angle.
 * A self-repeating rotation chain, steered by the shared previousAngle, currentAngle, rotateEnd
 * and rotateStarted fields, moves the pointer toward that angle. The car spinner's choice flows
 * back to the activity through getSelectCarNumber, getSelectCarUnicode and getSelectPosition.
 */
package com.belmevex.workhour.activities.alcohol;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.alcohol.adapter.ClickListener;
import com.belmevex.workhour.activities.alcohol.adapter.HistoryAdapter;
import com.belmevex.workhour.activities.alcohol.adapter.ItemDecoration;
import com.belmevex.workhour.activities.alcohol.adapter.RecyclerTouchListener;
import com.belmevex.workhour.activities.alcohol.fragment.OneFragment;
import com.belmevex.workhour.activities.alcohol.fragment.TwoFragment;
import com.belmevex.workhour.activities.ble.IBleView;
import com.belmevex.workhour.data.blealcohol.model.MeasureData;
import com.belmevex.workhour.data.global.UserData;
import com.belmevex.workhour.data.network.model.request.InsertPhysiologicalDataRequest;
import com.belmevex.workhour.data.network.model.response.HistoryResponse;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIManager implements IBleView {

    private AlcoholActivity activity;

    private ImageView arrowClock;

    private ImageView blowImage;

    private TextView batteryPercent;

    private ImageView batteryImage;

    private TextView numberMeasureAlcoholTextView;

    private TextView numberMeasureAlcoholBloodTextView;

    private TextView numberMeasureAlcoholBloodNoteTextView;

    private TextView waitingCountTextView;

    private TextView numberUsageTextView;

    private TextView descriptionTopTextView;

    private TextView descriptionCenterTextView;

    private TextView descriptionBottomTextView;

    private ImageView warnningUsageTextview;

    private ImageView warnningNoBlowImageView;

    private ImageView centerDotClock;

    private ImageView deviceImageView;

    private ImageView bgClockImageView;

    private SurfaceView surfaceView;

    private ConstraintLayout resultLayout;

    private TextView driverNameTextView;

    private TextView carNumberTextView;

    private Spinner optionHistorySpinner;

    private Spinner spinnerCarNumber;

    private ConstraintLayout driverLayout;

    private ConstraintLayout deviceLayout;

    private ConstraintLayout contentLayout;

    private RecyclerView recyclerView;

    /**
     * Read once in initMainUI: true shows the device layout for a new scan, false shows the result
     * layout and the rescan button.
     */
    public boolean isAutoScan;

    private Map<String, String> mapCar = new HashMap<String, String>();

    /**
     * Start and end, in degrees, of the next pointer rotation; updateMeasure moves the old end
     * into the start before storing the new target.
     */
    private float previousAngle, currentAngle;

    /**
     * rotateEnd stops the rotation chain at the end of its current step; rotateStarted keeps
     * updateMeasure from starting a second chain while one is running.
     */
    private boolean rotateEnd, rotateStarted;

    /**
     * Loading overlay; while it is visible, updateMeasure holds the pointer at 0 and blanks the
     * centre text.
     */
    private ConstraintLayout cl_load;

    private Button btnRescan;

    /**
     * Only stores its arguments and looks up no views, so initUI and initMainUI must run before
     * any callback touches the screen.
     */
    public UIManager(AlcoholActivity activity, boolean isAutoScan) {
        this.activity = activity;
        this.isAutoScan = isAutoScan;
    }

    public void initUI() {
        initTabLayout();
    }

    private ViewPager viewPager;

    /**
     * The adapter is given null titles, so tab labels come only from the custom views that
     * changeViewTab attaches.
     */
    private void initTabLayout() {
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        viewPager = activity.findViewById(R.id.viewpager);
        tabLayout.setupWithViewPager(viewPager);
        changeIconTab(tabLayout);
        ViewPagerAdapter vpAdapter = new ViewPagerAdapter(activity.getSupportFragmentManager());
        vpAdapter.addFragment(new OneFragment(), null);
        vpAdapter.addFragment(new TwoFragment(), null);
        viewPager.setAdapter(vpAdapter);
    }


    /**
     * On each selection both tabs are restyled, so exactly one label is black and the other gray;
     * this relies on the two tabs added in initTabLayout.
     */
    private void changeIconTab(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TabLayout.Tab tabFirst = tabLayout.getTabAt(0);
                TabLayout.Tab tabSecond = tabLayout.getTabAt(1);
                if (tab.getPosition() == 0) {
                    changeViewTab(tabFirst, 0, true);
                    changeViewTab(tabSecond, 1, false);
                } else {
                    changeViewTab(tabFirst, 0, false);
                    changeViewTab(tabSecond, 1, true);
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
     * Reuses the tab's custom view if it has one, otherwise inflates tabbar_custom_view once and
     * attaches it. Position 0 gets the start-test label and any other position gets the history
     * label; focus only picks black or gray.
     */
    private void changeViewTab(TabLayout.Tab tabItem, int itemPosition, boolean isFocus) {
        View v;
        if(tabItem.getCustomView() != null) v = tabItem.getCustomView();
        else {
            v = activity.getLayoutInflater().inflate(R.layout.tabbar_custom_view, null);
            tabItem.setCustomView(v);
        }
        TextView text = v.findViewById(R.id.title_textview);
        if (isFocus) {
            if(itemPosition == 0){
                text.setTextColor(Color.BLACK);
                text.setText(activity.getContext().getString(R.string.tab_start_test));
            } else {
                text.setTextColor(Color.BLACK);
                text.setText(activity.getContext().getString(R.string.tab_history));
            }
        } else {
            if(itemPosition == 0){
                text.setTextColor(Color.GRAY);
                text.setText(activity.getContext().getString(R.string.tab_start_test));
            } else {
                text.setTextColor(Color.GRAY);
                text.setText(activity.getContext().getString(R.string.tab_history));
            }
        }
    }

    /**
     * Binds the test-tab views and hides the gauge parts and warnings until callbacks reveal them.
     * It then chooses between a car spinner and a fixed car label, and between the scan layout and
     * the result layout.
     */
    public void initMainUI(View view) {

        cl_load = view.findViewById(R.id.cl_load);

        resultLayout = view.findViewById(R.id.result_layout);

        driverLayout = view.findViewById(R.id.driver_layout);

        deviceLayout = view.findViewById(R.id.device_layout);

        contentLayout = view.findViewById(R.id.content_layout);

        numberUsageTextView = view.findViewById(R.id.Number_use_alcohol);

        batteryPercent = view.findViewById(R.id.battery_percent);

        blowImage = view.findViewById(R.id.Blow);
        blowImage.setVisibility(View.INVISIBLE);

        batteryImage = view.findViewById(R.id.Battery_image);

        waitingCountTextView = view.findViewById(R.id.WaitingCount);

        descriptionTopTextView = view.findViewById(R.id.description_top_textview);

        descriptionCenterTextView = view.findViewById(R.id.description_center_textview);

        descriptionBottomTextView = view.findViewById(R.id.description_bottom_textview);

        deviceImageView = view.findViewById(R.id.Alcohol_device);
        deviceImageView.setVisibility(View.INVISIBLE);

        bgClockImageView = view.findViewById(R.id.bg_clock);
        bgClockImageView.setVisibility(View.INVISIBLE);

        centerDotClock = view.findViewById(R.id.center_dot_clock);
        centerDotClock.setVisibility(View.INVISIBLE);

        arrowClock = view.findViewById(R.id.arrow_clock);
        arrowClock.setVisibility(View.INVISIBLE);

        warnningUsageTextview = view.findViewById(R.id.warnning_usage_textview);
        warnningUsageTextview.setVisibility(View.INVISIBLE);

        warnningNoBlowImageView = view.findViewById(R.id.warnning_no_blow);
        warnningNoBlowImageView.setVisibility(View.INVISIBLE);

        numberMeasureAlcoholTextView = view.findViewById(R.id.number_measure_alcohol);

        numberMeasureAlcoholBloodTextView = view.findViewById(R.id.number_measure_alcohol_blood);

        numberMeasureAlcoholBloodNoteTextView = view.findViewById(R.id.number_measure_alcohol_blood_note);

        surfaceView = view.findViewById(R.id.cameraView);

        driverNameTextView = view.findViewById(R.id.Driver_Name);
        driverNameTextView.setText(activity.getDriver());

        carNumberTextView = view.findViewById(R.id.License_Plate_OneCar);
        spinnerCarNumber = view.findViewById(R.id.License_Plate);

        // The spinner path needs type 1 and a non-empty car list string; every other case shows
        // the activity's car number as plain text.
        if (activity.getType() == 1 && !"".equals(activity.getListCarNumber())) {
            spinnerCarNumber.setVisibility(View.VISIBLE);
            carNumberTextView.setVisibility(View.GONE);
            String carList = activity.getListCarNumber();
            JSONArray jArrayCarNumber;
            // Spinner index of the car matching the activity's car number; it stays 0, the
            // placeholder row, when nothing matches.
            int position = 0;
            try {
                jArrayCarNumber = new JSONArray(carList);
                boolean flag = false;
                // Index 0 holds an empty request as a placeholder, so JSON entry i appears at
                // spinner index i + 1.
                List<InsertPhysiologicalDataRequest> list = new ArrayList<>();
                list.add(new InsertPhysiologicalDataRequest());
                for (int i = 0; i < jArrayCarNumber.length(); i++) {
                    JSONObject json_data = jArrayCarNumber.getJSONObject(i);
                    InsertPhysiologicalDataRequest carRequest = new InsertPhysiologicalDataRequest();
                    carRequest.setCarNumber(Objects.toString(json_data.get("Car_Number"), ""));
                    carRequest.setCarUnicode(Objects.toString(json_data.get("Car_Unicode"), ""));
                    list.add(carRequest);
                    // If several entries share the activity's car number, the last one seen sets
                    // the position.
                    if (Objects.toString(json_data.get("Car_Number"), "").equals(activity.getCarNumber())) {
                        flag = true;
                        position = i + 1;
                    }
                }
                // When the car is fixed, meaning getIsDirectCar is 0, and it is not in the list,
                // it is appended at the end and selected so the spinner can still hold it. The
                // spinner is then disabled.
                if (activity.getIsDirectCar() == 0 && !flag) {
                    InsertPhysiologicalDataRequest carRequest = new InsertPhysiologicalDataRequest();
                    carRequest.setCarNumber(Objects.toString(activity.getCarNumber()));
                    carRequest.setCarUnicode(Objects.toString(activity.getCarUnicode()));
                    list.add(carRequest);
                    flag = true;
                    position = list.size() - 1;
                }
                // ArrayAdapter shows each InsertPhysiologicalDataRequest through its toString.
                ArrayAdapter<InsertPhysiologicalDataRequest> adapter = new ArrayAdapter<InsertPhysiologicalDataRequest>(activity, android.R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerCarNumber.setAdapter(adapter);
                if (activity.getIsDirectCar() == 0) {
                    spinnerCarNumber.setEnabled(false);
                }
                int po = activity.getPosition();
                System.out.println("@@@@@@@@@@@@@@UIManager@initMainUI:" + po);
                // A stored position that is past the end of the list is reset to the placeholder
                // row 0.
                if (po >= adapter.getCount()) po = 0;
                // A fixed car always wins. Otherwise the matched position wins only when it is
                // greater than the stored one. For example, a match at JSON index 2 gives 3, and
                // with a stored position of 1 the spinner selects 3. With a stored position of 4 it
                // selects 4.
                int p = (position > -1 && (position > po || activity.getIsDirectCar() == 0) && flag) ? position : po;
                spinnerCarNumber.setSelection(p);
                // Every later selection makes the activity read the chosen car again.
                spinnerCarNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        activity.getSelectCarNumber();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Also called once right away, so the activity reads the initial choice without
                // waiting for a selection event.
                activity.getSelectCarNumber();
                // A selectable car with an empty activity car number opens a dialog asking the
                // user to pick a vehicle.
                if (activity.getIsDirectCar() != 0 && activity.getCarNumber().equals("")) {
                    activity.showDialog(activity.getResources().getString(R.string.update_dialog_title), activity.getResources().getString(R.string.select_the_vehicle));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            spinnerCarNumber.setVisibility(View.GONE);
            carNumberTextView.setVisibility(View.VISIBLE);
            carNumberTextView.setText(activity.getCarNumber());
        }


        btnRescan = view.findViewById(R.id.button_rescan);

        // When a measurement is not starting, a non-negative stored activity.alcohol is shown
        // again through activity.resultAlcohol.
        if (isAutoScan) {
            deviceLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            btnRescan.setVisibility(View.GONE);
        } else {
            deviceLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            btnRescan.setVisibility(View.VISIBLE);
            if (activity.alcohol >= 0) activity.resultAlcohol(activity.alcohol);
        }
    }

    /**
     * Puts the test tab back into the same scanning state that initMainUI uses when isAutoScan is
     * true.
     */
    public void updateUIWhenScanDevice() {
        deviceLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        btnRescan.setVisibility(View.GONE);
    }

    /**
     * Binds the history tab: a filter spinner of day ranges and a list whose rows open the image
     * for a record.
     */
    public void initHistoryUI(View view) {
        optionHistorySpinner = view.findViewById(R.id.option_history_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, activity.getResources().getStringArray(R.array.options_history));
        optionHistorySpinner.setAdapter(adapter);

        // recycler view
        recyclerView = view.findViewById(R.id.history_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
        recyclerView.addItemDecoration(new ItemDecoration(activity.getApplicationContext()));
        // A row tap reads the record from the current HistoryAdapter, so showHistory must have set
        // one. The record id is then passed to the presenter's history_Image.
        recyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(activity, recyclerView, new ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        HistoryResponse historyData = ((HistoryAdapter) recyclerView.getAdapter()).getData().get(position);
                        activity.getPresenter().history_Image(historyData.getId());
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                })
        );

        // Each filter choice asks the presenter for the driver's history over the chosen number of
        // days.
        optionHistorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String valueOptionHistory = optionHistorySpinner.getSelectedItem().toString();
                String value;
                if(valueOptionHistory != null && valueOptionHistory.length() > 0) {
                    // The first space-separated word of the option text is the day count; for
                    // example, "7 days" gives 7. An option that does not start with an integer
                    // makes parseInt throw.
                    value = valueOptionHistory.split(" ")[0];
                } else {
                    value = Objects.toString(optionHistorySpinner.getSelectedItem().toString().charAt(0), "");
                }
                System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@:" + value);
                int currentDaysFilter = Integer.parseInt(String.valueOf(value));
                activity.getPresenter().history(activity.getDriverId(), currentDaysFilter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Installs a new HistoryAdapter for each list it receives, replacing the previous rows
     * entirely.
     */
    public void showHistory(List<HistoryResponse> lstHistory) {
        // create an Object for Adapter
        RecyclerView.Adapter mAdapter = new HistoryAdapter(activity, lstHistory);
        // set the adapter object to the Recyclerview
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Returns the SurfaceView bound in initMainUI, or null before that call.
     */
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Set by warningBatteryVoltageLow and cleared by endMeasureAlcohol.
     */
    private boolean lowBattery;


    /**
     * Countdown phase: it shows the seconds left and the prepare text on the device layout.
     * Clearing rotateEnd lets a later pointer chain keep running.
     */
    @Override
    public void waitingCount(int secondRemain) {
        rotateEnd = false;
        deviceImageView.setVisibility(View.VISIBLE);
        waitingCountTextView.setVisibility(View.VISIBLE);
        warnningNoBlowImageView.setVisibility(View.INVISIBLE);
        waitingCountTextView.setText(String.valueOf(secondRemain));
        descriptionTopTextView.setVisibility(View.GONE);
        descriptionBottomTextView.setVisibility(View.GONE);
        descriptionCenterTextView.setVisibility(View.VISIBLE);
        descriptionCenterTextView.setText(activity.getResources().getString(R.string.prepare));
        resultLayout.setVisibility(View.GONE);
        deviceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void warningBatteryVoltageLow() {
        lowBattery = true;
    }

    @Override
    public void updateUsageCount(int usedTime, String cmd) {
        // Only usedTime is displayed; cmd is not read here.
        numberUsageTextView.setText(String.valueOf(usedTime));
    }

    @Override
    public void updateBatteryPercent(int batteryPercent) {
        this.batteryPercent.setText(String.valueOf(batteryPercent));
        setIconBatteryImage(batteryPercent);
    }

    /**
     * Sets the over-usage text and starts the alpha animation resource on the warning icon.
     */
    @Override
    public void warningUsageCount() {
        descriptionBottomTextView.setText(R.string.over_usage_count);
        warnningUsageTextview.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.alpha);
        warnningUsageTextview.startAnimation(animation);
    }

    /**
     * rotateEnd is set before clearAnimation, so if the running rotation's end listener fires it
     * does not start another step. The gauge is hidden and replaced by the no-blow warning and its
     * text.
     */
    @Override
    public void warningNoBlow() {
        rotateEnd = true;
        cl_load.setVisibility(View.GONE);
        warnningNoBlowImageView.setVisibility(View.VISIBLE);
        blowImage.setVisibility(View.VISIBLE);
        centerDotClock.setVisibility(View.INVISIBLE);
        arrowClock.clearAnimation();
        arrowClock.setVisibility(View.INVISIBLE);
        bgClockImageView.setVisibility(View.INVISIBLE);
        waitingCountTextView.setVisibility(View.INVISIBLE);
        descriptionCenterTextView.setText(activity.getResources().getString(R.string.text_warnning_no_blow));
        descriptionTopTextView.setVisibility(View.GONE);
        descriptionBottomTextView.setVisibility(View.GONE);
    }

    /**
     * Stops the pointer chain and clears the low-battery flag for the next measurement.
     */
    @Override
    public void endMeasureAlcohol() {
        rotateEnd = true;
        lowBattery = false;
    }

    @Override
    public void endFirmWareAlcohol() {
        rotateEnd = true;
    }

    /**
     * Shows the result layout and hides both the device layout and the loading overlay. The
     * concentration is formatted with two decimals in the default locale; for example, 0.5 becomes
     * "0.50". A pass shows the standard text at 40sp on the pass background. A fail shows the
     * threshold note built from UserData's abnormal value on the fail background.
     */
    public void resultMeasureAlcohol(float alcohol, float alcoholConcentration, boolean standardOrNot) {
        resultLayout.setVisibility(View.VISIBLE);
        deviceLayout.setVisibility(View.GONE);
        cl_load.setVisibility(View.GONE);
        numberMeasureAlcoholTextView.setText(String.valueOf(alcohol));
        numberMeasureAlcoholBloodTextView.setText(String.format("%.2f", alcoholConcentration));
        if (standardOrNot) {
            descriptionCenterTextView.setText(activity.getResources().getString(R.string.text_standard));
            numberMeasureAlcoholBloodNoteTextView.setText("");
            descriptionCenterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            resultLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.pass));
        } else {
            descriptionCenterTextView.setText(activity.getResources().getString(R.string.text_dont_standard));
            resultLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.fail));
            numberMeasureAlcoholBloodNoteTextView.setText("(" + activity.getResources().getString(R.string.alcohol_concentration) + ">=" + UserData.getInstance().getDriverAbnormalAlcoholValue() + ")");
            numberMeasureAlcoholBloodTextView.setText(String.format("%.2f", alcoholConcentration));
        }
        descriptionTopTextView.setVisibility(View.GONE);
        descriptionTopTextView.setVisibility(View.GONE);
    }

    /**
     * The integer form of the result callback leaves the screen unchanged; the float overload
     * above is the one that fills the result layout.
     */
    @Override
    public void resultMeasureAlcohol(int alcohol) {

    }

    /**
     * Shows the gauge and converts pData1 into a pointer angle. For example, 5 gives 22.5, 15
     * gives 90 and 25 gives 157.5. With 35 the formula gives 202.5, so the angle stays at the 180
     * cap.
     */
    @Override
    public void updateMeasure(MeasureData data) {
        warnningNoBlowImageView.setVisibility(View.INVISIBLE);
        bgClockImageView.setVisibility(View.VISIBLE);
        centerDotClock.setVisibility(View.VISIBLE);
        arrowClock.setVisibility(View.VISIBLE);
        blowImage.setVisibility(View.VISIBLE);
        waitingCountTextView.setVisibility(View.INVISIBLE);
        int value = data.getpData1();
        // 0-10 maps to 0-45 degrees, 10-20 to 45-135, above 20 to 135-180
        float angle_pointer = 180;
        if (value < 10) {
            angle_pointer = ((float) value / 10) * 45;
        } else if (value < 20) {
            angle_pointer = ((float) (value - 10) / 10) * 90 + 45;
        } else {
            float angle = ((float) (value - 20) / 10) * 45 + 135;
            if (!(angle > 180)) {
                angle_pointer = angle;
            }
        }
        if(cl_load.getVisibility() == View.VISIBLE) descriptionCenterTextView.setText("");
        else {
            // Both ends are inclusive, so readings of 10 and 20 count as the green zone that must
            // be held.
            if(value >= 10 && value <= 20) descriptionCenterTextView.setText(activity.getResources().getString(R.string.text_hold_pressure_green_3s));
            else descriptionCenterTextView.setText(activity.getResources().getString(R.string.text_suggest_pressure_to_green));
        }
        rotateEnd = false;
        // The running chain picks up the new pair on its next 100 ms step, so the pointer follows
        // fresh readings without starting a new animation.
        previousAngle = currentAngle;
        currentAngle = cl_load.getVisibility() == View.VISIBLE ? 0 : angle_pointer;
        //Rotate pointer
        if (!rotateStarted) {
            rotateStarted = true;
            rotatePointer();
        }
    }

    /**
     * Each step rotates the arrow from previousAngle to currentAngle over 100 ms around the
     * arrow's pivot point. Fill-after keeps it at the end angle between steps.
     */
    private void rotatePointer(){
        Animation rotate = new RotateAnimation(
                previousAngle,
                currentAngle,
                arrowClock.getPivotX(),
                arrowClock.getPivotY()
        );

        rotate.setDuration(100);
        rotate.setRepeatCount(0);
        rotate.setFillAfter(true);
        rotate.setFillEnabled(true);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // As long as rotateEnd is false, the chain schedules the next step. That step
                // reads the angle fields again, so it replays the same sweep until updateMeasure
                // changes them.
                if(!rotateEnd) {
                    rotateEnd = false;
                    rotateStarted = false;
                    rotatePointer();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        arrowClock.startAnimation(rotate);
    }

    /**
     * Thresholds, checked from the top down: 71 and above is high, 41-70 middle, 16-40 low, 1-15
     * too low, and 0 or below lost. For example, 40 picks the low icon.
     */
    private void setIconBatteryImage(int batteryPercent) {
        if (batteryPercent > 70) {
            batteryImage.setImageResource(R.drawable.electricity_high);
        } else if (batteryPercent > 40) {
            batteryImage.setImageResource(R.drawable.electricity_middle);
        } else if (batteryPercent > 15) {
            batteryImage.setImageResource(R.drawable.electricity_low);
        } else if (batteryPercent > 0) {
            batteryImage.setImageResource(R.drawable.electricity_toolow);
        } else {
            batteryImage.setImageResource(R.drawable.electricity_lost);
        }
    }

    /**
     * For type 1 it returns the car number of the spinner's selected row, otherwise the activity's
     * car number. Any exception, such as a spinner with no adapter, leaves the result as "".
     */
    public String getSelectCarNumber() {
        String carStr = "";
        try
        {
            if(this.activity.getType()==1){
                InsertPhysiologicalDataRequest carRequest = (InsertPhysiologicalDataRequest)spinnerCarNumber.getSelectedItem();
                carStr =  carRequest.getCarNumber();
            }
            else carStr = this.activity.getCarNumber();
        }
        catch(Exception ex){}

        return carStr;
    }

    /**
     * Same choice as getSelectCarNumber, but it returns the car unicode and has no exception
     * guard.
     */
    public String getSelectCarUnicode()
    {
        String carStr = "";
        if (this.activity.getType() == 1) {
            InsertPhysiologicalDataRequest carRequest = (InsertPhysiologicalDataRequest) spinnerCarNumber.getSelectedItem();
            carStr = carRequest.getCarUnicode();
        } else carStr = this.activity.getCarUnicode();
        return carStr;
    }

    /**
     * Returns the spinner's selected index only for type 1 when the spinner is bound; in every
     * other case it returns 0.
     */
    public int getSelectPosition()
    {
        int intPo = 0;
        if (this.activity.getType() == 1) {
            if (spinnerCarNumber != null)
                intPo = spinnerCarNumber.getSelectedItemPosition();
        }
        return intPo;
    }


    @Override
    public void enterCalibrationMode() {
    }

    @Override
    public void warningCatchAlcoholHeating() {

    }

    /**
     * Shows the overlay that updateMeasure checks; resultMeasureAlcohol and warningNoBlow hide it
     * again.
     */
    @Override
    public void IsLoading() {
        cl_load.setVisibility(View.VISIBLE);
    }


    /**
     * Keeps fragments and titles in two parallel lists indexed by page position; addFragment
     * appends to both so they stay the same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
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
            // Returns the title stored with addFragment, which initTabLayout passes as null.
            return mFragmentTitleList.get(position);
        }

        /**
         * Empties both lists together, so they stay aligned.
         */
        public void clear() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }
    }
}
