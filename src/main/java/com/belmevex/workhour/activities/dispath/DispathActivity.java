/*
 * Runs a driver's dispatch screen with two ViewPager pages of car orders for a chosen date: one
 * for orders not yet at the finish status and one for those that have reached it. Each page has
 * its own date field, RecyclerView, loading panel and pull-down bounce effect, bound through
 * initNotFinishUI and initFinishUI. Date picks, pull-to-refresh gestures and auto-sequence taps
 * all ask the presenter for orders. Results come back through the IDispathView callbacks
 * showNotFinish and showFinish, which split the orders by status sequence and rebuild the
 * adapters. A toggle puts both lists into a sequence-edit mode and, on leaving it, sends the new
 * row order to the presenter. Item picks from the MasterFragment become JavaScript calls in
 * MainActivity's web view, and the activity closes once that page has loaded.
 */
package com.belmevex.workhour.activities.dispath;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.base.BaseActivity;
import com.belmevex.workhour.activities.dispath.adapter.NotFinishAdapter;
import com.belmevex.workhour.activities.dispath.fragment.DispathOneFragment;
import com.belmevex.workhour.activities.dispath.fragment.DispathTwoFragment;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.activities.main.MasterFragment;
import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.data.network.model.response.CarOrderResponse;
import com.belmevex.workhour.data.network.model.response.DispathSettingResponse;
import com.belmevex.workhour.dialogs.DispathAbnormalDialog;
import com.belmevex.workhour.itemtouch.SwipeAndDragHelper;
import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollStateListener;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import com.belmevex.workhour.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;
import com.belmevex.workhour.utils.PermissionUtils;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Serves as the IDispathView for its presenter and as the MasterFragment item-click callback. The
 * presenter used throughout is the DispathPresenterImpl that getPresenterImpl binds to this view.
 */
public class DispathActivity extends BaseActivity<IDispathPresenter> implements IDispathView, MasterFragment.Callbacks {
    private ViewPager viewPager;
    /**
     * recyclerView belongs to the not-finish page and recyclerView_finish to the finish page. Both
     * stay null until initNotFinishUI or initFinishUI binds them.
     */
    private RecyclerView recyclerView,recyclerView_finish;
    /**
     * Replaced by a new adapter on every showNotFinish or showFinish call, and null until the
     * first result arrives; onActiveSequence checks for that before toggling.
     */
    public NotFinishAdapter notFinishAdapter;
    public NotFinishAdapter finishAdapter;
    private TextView dispath_arrival_time_title,dispath_arrival_time_finish_title;
    private EditText edittext,edittext_finish;
    /**
     * Hold the date chosen on each page and start at the current time. The text fields mirror them
     * in yyyy/MM/dd form, and that text is the arrival date sent to the presenter.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    private final Calendar myCalendar_finish = Calendar.getInstance();
    /**
     * Read from the "Type" extra with a default of 6, and only passed on to the MasterFragment.
     */
    private int type;
    private String language;
    private String functionRight;
    private String driverID;
    private String notificationMsg;
    /**
     * Static, so it is shared by all instances and outlives this one. It is set true in onCreate
     * and false on each path in this class that calls finish().
     */
    private static boolean activityVisible;
    private DispathAbnormalDialog dispathAbnormalDialog;
    /**
     * Static reference to the fragment that onCreate adds under TAG_MASTER_FRAGMENT.
     */
    public static MasterFragment masterFragment;
    private static final String TAG_MASTER_FRAGMENT = "TAG_MASTER_FRAGMENT";
    /**
     * Filled from the result of request code 1 in onActivityResult. isClickMenu true closes this
     * screen, and isChangeStatus 1 reloads both lists.
     */
    public boolean isClickMenu = false;
    public int isChangeStatus = 0;
    /**
     * True while sequence-edit mode is on. The bounce listeners ignore gestures in that mode, and
     * fresh pull results keep the adapters editable.
     */
    public boolean isActiveSequence = false;
    public LinearLayout activeSequence;
    public TextView textViewActiveSequence;
    public ImageView iconActiveSequence;
    public RelativeLayout loadingPanel,loadingPanel_finish;
    private int visibleItemCount,visibleItemCount_finish;
    private int totalItemCount,totalItemCount_finish;
    private int pastVisiblesItems,pastVisiblesItems_finish;
    /**
     * Last pull distance for each list. It is kept only when it is over 100 and reset to 0
     * otherwise, and it is read when the bounce settles to decide on a reload.
     */
    private int offset_,offset_finish_;
    private boolean loading = true;
    /**
     * Replaced rather than reused each time sequence-edit mode ends, because entering that mode
     * detaches the current decorators.
     */
    private IOverScrollDecor mVertOverScrollEffect,mVertOverScrollEffect_finish;
    @Override
    protected IDispathPresenter getPresenterImpl() {
        return new DispathPresenterImpl(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animation resources suppress the enter transition.
        overridePendingTransition(0,0);
        setContentView(R.layout.activity_dispath);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.dispath_tabs);
        viewPager = (ViewPager) findViewById(R.id.dispath_viewpager);
        // Linking the tabs before the pager has an adapter still works, because TabLayout follows
        // the pager's adapter changes. Page titles are null here, so tab text comes from the
        // custom views that changeIconTab installs on selection.
        tabLayout.setupWithViewPager(viewPager);
        changeIconTab(tabLayout);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Page 0 is the not-finish list and page 1 the finish list. The same indices decide the
        // labels in changeViewTab.
        adapter.addFragment(new DispathOneFragment(), null);
        adapter.addFragment(new DispathTwoFragment(), null);
        viewPager.setAdapter(adapter);
        activeSequence = (LinearLayout) findViewById(R.id.active_sequence);
        textViewActiveSequence = (TextView) findViewById(R.id.textView_active_sequence);
        iconActiveSequence = (ImageView) findViewById(R.id.icon_active_sequence);
        activityVisible = true;

        // DriverID arrives as an int extra and is kept as a string, so a missing extra gives "0".
        type = getIntent().getIntExtra("Type", 6);
        language = Objects.toString(getIntent().getStringExtra("Language"), "");
        functionRight = Objects.toString(getIntent().getStringExtra("FunctionRight"), "");
        driverID = Objects.toString(getIntent().getIntExtra("DriverID", 0));

        // Only "en", "vi" and "th" pick a matching default locale. Any other value, including an
        // empty one, falls back to Locale.TAIWAN.
        if (!"".equals(language) && "en".equals(language)){
            Locale.setDefault(Locale.ENGLISH);
        } else if (!"".equals(language) && "vi".equals(language)){
            Locale.setDefault(new Locale("vi"));
        } else if (!"".equals(language) && "th".equals(language)){
            Locale.setDefault(new Locale("th"));
        } else {
            Locale.setDefault(Locale.TAIWAN);
        }

        // The resource locale is built straight from language, independent of the default chosen
        // above, so strings load in the language passed in.
        Locale myLocale = new Locale(language);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        // A launch from a dispatch notification replaces driver, language and rights with the
        // values in GlobalData and shows the message in a dialog. The locale above has already
        // been applied by this point.
        notificationMsg = Objects.toString(getIntent().getStringExtra("notificationDispatch"), "");
        if (notificationMsg != null && !"".equals(notificationMsg)){
            driverID = GlobalData.driverID;
            language = GlobalData.localeName;
            functionRight = GlobalData.functionRight;
            showDialogNotification("",notificationMsg);
        }

        activeSequence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActiveSequence();
            }
        });

        // Settings are fetched with the final driverID, after any notification override.
        presenter.getDispatchSetting(driverID);
        presenter.setLanguageFuntionRight(language,functionRight);
        FragmentManager fm = getSupportFragmentManager();

        // The fragment gets the same language, rights and type that the presenter was just given.
        masterFragment = MasterFragment.newInstance(language,functionRight,type);
        fm.beginTransaction().add(R.id.master_fragment_container_dispath,masterFragment,TAG_MASTER_FRAGMENT).commit();
    }

    /**
     * Tab text is set only when a tab gets selected. Both tabs are redrawn each time, so exactly
     * one is black and the other gray.
     */
    private void changeIconTab(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TabLayout.Tab tab_one = tabLayout.getTabAt(0);
                TabLayout.Tab tab_two = tabLayout.getTabAt(1);
                if (tab.getPosition() == 0){
                    changeViewTab(tab_one,0,true);
                    changeViewTab(tab_two,1,false);
                } else {
                    changeViewTab(tab_one,0,false);
                    changeViewTab(tab_two,1,true);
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
     * Reuses the tab's custom view when one exists; otherwise it inflates tabbar_custom_view once
     * and attaches it. Position 0 always shows the not-finish label and position 1 the finish
     * label, and isSelect only chooses black or gray.
     */
    private void changeViewTab(TabLayout.Tab tab,int position,boolean isSelect){
        View view = null;
        if ( tab.getCustomView() != null){
            view = tab.getCustomView();
        }else{
            view = getLayoutInflater().inflate(R.layout.tabbar_custom_view, null);
            tab.setCustomView(view);
        }
        TextView title = (TextView)view.findViewById(R.id.title_textview);
        if (isSelect){
            if (position == 0){
                title.setTextColor(Color.BLACK);
                title.setText(getContext().getString(R.string.dispath_tab_not_finish));
            } else {
                title.setTextColor(Color.BLACK);
                title.setText(getContext().getString(R.string.dispath_tab_finish));
            }
        } else {
            if (position == 0){
                title.setTextColor(Color.GRAY);
                title.setText(getContext().getString(R.string.dispath_tab_not_finish));
            } else {
                title.setTextColor(Color.GRAY);
                title.setText(getContext().getString(R.string.dispath_tab_finish));
            }
        }
    }
    /**
     * Binds the not-finish page's widgets, bounce effect and date picker, and fills the date field
     * from myCalendar. It must run before any type 1 request, because
     * getDispatchCarOrderByDriverID and showNotFinish read edittext and recyclerView.
     */
    public void initNotFinishUI(View view){
        dispath_arrival_time_title = (TextView) view.findViewById(R.id.dispath_arrival_time_title);
        edittext = (EditText) view.findViewById(R.id.dispath_arrival_time);
        recyclerView = (RecyclerView) view.findViewById(R.id.not_finish_recycler_view);
        recyclerView.setHasFixedSize(true);
        loadingPanel = (RelativeLayout) view.findViewById(R.id.loadingPanel);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // The decorator wraps recyclerView, so it has to come after the lookup above.
        setVertOverScrollEffect();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                System.out.println("@@@@@@@@@@@@@@onScrollStateChanged@newState:" + newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                System.out.println("@@@@@@@@@@@@@@onScrolled@");
            }
        });
        // The field shows today's date until the user picks another.
        updateLabel();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored as is. Once the
                // label updates, the list for that date is fetched with isAuto 0.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
                getDispatchCarOrderByDriverID(1,0);
            }
        };
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(DispathActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // Setting the positive button with the dialog itself as listener keeps the
                // picker's own click handling, which reports the date to onDateSet. The negative
                // button has no listener and just dismisses the dialog.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.ok_text),datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel_text),(DialogInterface.OnClickListener) null);
                datePickerDialog.show();
            }
        });
    }
    /**
     * type picks the date source: 1 reads the not-finish field, 2 reads the finish field, and any
     * other value uses today's date formatted as yyyy/MM/dd.
     */
    @Override
    public void getDispatchCarOrderByDriverID(int type,int isAuto){
        // Always sent empty, so no status filter is applied from here.
        ArrayList<Integer> statuses = new ArrayList<>();
        String arrivalDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        if (type == 1){
            arrivalDate = edittext.getText().toString();
        } else if (type == 2){
            arrivalDate = edittext_finish.getText().toString();
        }
        presenter.getDispatchCarOrderByDriverID(driverID, arrivalDate, statuses,type,isAuto);

    }
    /**
     * Chooses the date the same way, but asks the presenter for orders arranged by time and
     * location. The auto-sequence buttons use this.
     */
    public void getDispatchCarOrderByTimeAndLocation(int type,int isAuto){
        String arrivalDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        if (type == 1){
            arrivalDate = edittext.getText().toString();
        } else if (type == 2){
            arrivalDate = edittext_finish.getText().toString();
        }
        presenter.getDispatchCarOrderByTimeAndLocation(driverID, arrivalDate,type,isAuto);
    }

    @Override
    public void showNotFinish(List<CarOrderResponse> data, Map<Integer,DispathSettingResponse> map, Map<Integer, DispathSettingResponse> mapSettingStatus, int statusFinish, int isAuto) {
        List<CarOrderResponse> lst = new ArrayList<>();
        // runOnUiThread lets the presenter call this from any thread, while the views are touched
        // only on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keeps orders with status 0 and orders whose status sequence in map is below the
                // finish status's sequence. Example: if statusFinish has sequence 5, an order at
                // sequence 3 lands here and one at 5 goes to the finish list. Each non-zero status
                // and statusFinish need an entry in map.
                if (data != null){
                    for (CarOrderResponse carOrderResponse : data){
                        if (carOrderResponse.getStatus() == 0 ) {
                            lst.add(carOrderResponse);
                        }else if (carOrderResponse.getStatus() != 0 && map.get(carOrderResponse.getStatus()).getSequence() < map.get(statusFinish).getSequence()){
                            // Thêm chưa hoàn thành
                            lst.add(carOrderResponse);
                        }
                    }
                }
                // Each call builds a new adapter and touch helper to replace the old pair, and the
                // adapter keeps the helper so rows can start drags.
                notFinishAdapter = new NotFinishAdapter(DispathActivity.this, DispathActivity.this,lst,map,mapSettingStatus,1,statusFinish,
                        edittext.getText().toString());
                ItemTouchHelper.Callback callback = new SwipeAndDragHelper(notFinishAdapter);
                final ItemTouchHelper helper = new ItemTouchHelper(callback);
                notFinishAdapter.setTouchHelper(helper);
                recyclerView.setAdapter(notFinishAdapter);
                helper.attachToRecyclerView(recyclerView);
                // isAuto 1 is what the pull-to-refresh requests pass: the loaded order is sent
                // back at once as the sequence, and edit mode stays on if it was on. Otherwise
                // only the toggle's look is reset to its edit state, and isActiveSequence is left
                // unchanged.
                if (isAuto == 1){
                    updateSequenceNotFinish();
                    if (isActiveSequence){
                        notFinishAdapter.setEditTextEditable(true);
                        notFinishAdapter.notifyDataSetChanged();
                    }
                } else {
                    // setBackground needs API 16, so older devices use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        activeSequence.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.border_background_back_overlay));
                    } else {
                        activeSequence.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_background_back_overlay));
                    }
                    textViewActiveSequence.setText(getString(R.string.textView_active_sequence_edit));
                    textViewActiveSequence.setTextColor(getResources().getColor(R.color.colorBlack));
                    iconActiveSequence.setBackgroundResource(R.drawable.sequence_button_icon_edit);
                }
            }
        });
    }

    /**
     * Mirror of showNotFinish for page 1. It keeps only non-zero statuses whose sequence is at or
     * above the finish status's, so a status-0 order never appears here.
     */
    @Override
    public void showFinish(List<CarOrderResponse> data, Map<Integer,DispathSettingResponse> map, Map<Integer, DispathSettingResponse> mapSettingStatus, int statusFinish, int isAuto) {
        List<CarOrderResponse> lst = new ArrayList<>();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data != null){
                    for (CarOrderResponse carOrderResponse : data){
                        if ((carOrderResponse.getStatus() != 0 && map.get(carOrderResponse.getStatus()).getSequence() >= map.get(statusFinish).getSequence() )){
                            // Thêm hoàn thành
                            lst.add(carOrderResponse);
                        }
                    }
                }
                finishAdapter = new NotFinishAdapter(DispathActivity.this, DispathActivity.this,lst,map,mapSettingStatus,2,statusFinish,
                        edittext_finish.getText().toString());
                ItemTouchHelper.Callback callback = new SwipeAndDragHelper(finishAdapter);
                final ItemTouchHelper helper = new ItemTouchHelper(callback);
                finishAdapter.setTouchHelper(helper);
                recyclerView_finish.setAdapter(finishAdapter);
                helper.attachToRecyclerView(recyclerView_finish);
                if (isAuto == 1){
                    updateSequenceFinish();
                    if (isActiveSequence){
                        finishAdapter.setEditTextEditable(true);
                        finishAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        activeSequence.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.border_background_back_overlay));
                    } else {
                        activeSequence.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_background_back_overlay));
                    }
                    textViewActiveSequence.setText(getString(R.string.textView_active_sequence_edit));
                    textViewActiveSequence.setTextColor(getResources().getColor(R.color.colorBlack));
                    iconActiveSequence.setBackgroundResource(R.drawable.sequence_button_icon_edit);
                }
            }
        });

    }
    /**
     * Binds the finish page like initNotFinishUI, but without a fixed size or an onScrolled hook.
     * The default LinearLayoutManager is vertical as well.
     */
    public void initFinishUI(View view){
        dispath_arrival_time_finish_title = (TextView) view.findViewById(R.id.dispath_arrival_time_finish_title);
        edittext_finish = (EditText) view.findViewById(R.id.dispath_arrival_time_finish);
        recyclerView_finish = (RecyclerView) view.findViewById(R.id.finish_recycler_view);
        loadingPanel_finish = (RelativeLayout) view.findViewById(R.id.loadingPanel_finish);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView_finish.setLayoutManager(manager);
        setVertOverScrollEffect_Finish();
        recyclerView_finish.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                System.out.println("@@@@@@@@@@@@@@onScrollStateChanged@newState:" + newState);
            }
        });
        updateLabel_finish();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
                myCalendar_finish.set(Calendar.YEAR, year);
                myCalendar_finish.set(Calendar.MONTH, monthOfYear);
                myCalendar_finish.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel_finish();
                // Fetches the finish list for the newly picked date.
                getDispatchCarOrderByDriverID(2,0);
            }
        };
        edittext_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog =  new DatePickerDialog(DispathActivity.this, date, myCalendar_finish
                        .get(Calendar.YEAR), myCalendar_finish.get(Calendar.MONTH),
                        myCalendar_finish.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.ok_text),datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel_text),(DialogInterface.OnClickListener) null);

                datePickerDialog.show();
            }
        });
    }
    /**
     * Writes the date in the same yyyy/MM/dd pattern that the request reads back from this field.
     */
    private void updateLabel() {
        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        edittext.setText(sdf.format(myCalendar.getTime()));
    }
    private void updateLabel_finish() {
        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        edittext_finish.setText(sdf.format(myCalendar_finish.getTime()));
    }
    /**
     * Adds this screen's driverID to the status change and hands it to the presenter.
     */
    public void updateCarOrderStatus(int carOrderID,int statusID, int longitudeE6,int latitudeE6){
        presenter.updateCarOrderStatus(driverID,carOrderID,statusID,longitudeE6,latitudeE6);
    }
    /**
     * Takes a View so it can serve as a click handler, and follows the same path as the back key.
     */
    public void onBackDispatch(View view){
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears activityVisible before the activity closes.
        activityVisible = false;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result carries a bitmap under the "data" extra, which goes to the abnormal
        // dialog if one has been created.
        if (resultCode == RESULT_OK && requestCode == DispathAbnormalDialog.REQUEST_CAMERA) {
            Bundle bundle = data.getExtras();
            if (bundle != null){
                if (dispathAbnormalDialog != null){
                    dispathAbnormalDialog.setImageSelected((Bitmap) bundle.get("data"));
                }
            }
        }
        // Request code 1 returns flags from another screen. On RESULT_OK this screen replies
        // RESULT_CANCELED with the same data, closes if a menu item was clicked, and reloads both
        // lists if isChangeStatus is 1.
        if (requestCode == 1 && data != null){
            isClickMenu = data.getBooleanExtra("isClickMenu",false);
            isChangeStatus = data.getIntExtra("isChangeStatus",0);
            if (resultCode == RESULT_OK ){ setResult(RESULT_CANCELED, data);
                if (isClickMenu){
                    activityVisible = false;
                    finish();
                }
                if (isChangeStatus == 1){
                    // reload both lists
                    getDispatchCarOrderByDriverID(1,0);
                    getDispatchCarOrderByDriverID(2,0);
                }
            }

        }
    }

    @Override
    public void onMasterItemClicked(int itemID) {
        final Handler handler = new Handler();
        switch (itemID){
            case 1: // index (home page)
                finishAndHideProgress(handler,"javascript:LeftMenu.gotoIndex();");
                break;
            case 2: // PhysiologicalTest (physiological test)
                finishAndHideProgress(handler,"javascript:webView_connect.PhysiologicalTest(1);");
                activityVisible = false;
                finish();
                overridePendingTransition(0, 0); // no transition animation
                break;
            case 3: // contact (call center)
                finishAndHideProgress(handler,"javascript:LeftMenu.gotoContact();");
                break;
            case 4: // Announcement (notification board)
                finishAndHideProgress(handler,"javascript:LeftMenu.gotoAnnouncement();");
                break;
            case 5: // setting
                finishAndHideProgress(handler,"javascript:LeftMenu.gotoSetting();");
                break;
            case 6: // register
                finishAndHideProgress(handler,"javascript:LeftMenu.gotoRegister();");
                break;
            case 7: // CSCMessage (message list)
                finishAndHideProgress(handler,"javascript:LeftMenu.gotoCSCMessage();");
                break;
            case 8: // signout (back to login)
                finishAndHideProgress(handler,"javascript:LeftMenu.signout();");
                break;
            default:
                break;
        }
    }
    /**
     * Shows progress, then installs a client whose onPageFinished closes this activity before
     * loading url. The client is set before loadUrl so that this page's finish event reaches it.
     * MainActivity.webView must already exist.
     */
    public void finishAndHideProgress(final Handler handler, final String url){
        showProgress();
        MainActivity.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("#$#$#$#$#$#$#$#$#$#loading page:"+MainActivity.webView.getProgress()+"%");
                // Below 90 nothing happens, so the screen stays open until a later onPageFinished
                // reports enough progress.
                if(MainActivity.webView.getProgress() >= 90) {
                    activityVisible = false;
                    finish();
                    DispathActivity.this.overridePendingTransition(0, 0); // no transition animation
                    hideProgress();
                }
            }
        });
        MainActivity.webView.clearView();
        MainActivity.webView.loadUrl(url);
    }
    /**
     * The dialog is created once and reused, so onActivityResult can hand the camera image to the
     * same instance.
     */
    public void showDispathAbnormalDialog(int carOrderID, int isAbnormal, int statusFinish,int latitudeE6, int longitudeE6){
        if (dispathAbnormalDialog == null){
            dispathAbnormalDialog = new DispathAbnormalDialog(this,this,this,null);
        }
        dispathAbnormalDialog .showDialog(this.driverID, carOrderID, isAbnormal, statusFinish, latitudeE6, longitudeE6);
    }
    public static boolean isActivityVisible() {
        return activityVisible;
    }
    /**
     * Keeps fragments and titles in parallel lists indexed by page position. addFragment must run
     * before setAdapter, since it does not notify the pager.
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
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Empties both lists without notifying the pager.
         */
        public void clear() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }
    }

    @Override
    public void hideDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadingPanel.setVisibility(View.INVISIBLE);
                        loadingPanel_finish.setVisibility(View.INVISIBLE);
                    }
                }, 1000);

            }
        });
    }

    /**
     * Toggles sequence-edit mode. Entering it makes both adapters editable and detaches both
     * bounce effects, so pulls neither show the loading panel nor reload while rows are being
     * reordered. Leaving it locks the adapters, sends both lists' current order to the presenter
     * and attaches fresh bounce effects. Until both lists have been shown once, a tap does nothing.
     */
    public void onActiveSequence() {
        if (notFinishAdapter == null || finishAdapter == null) {
            return;
        }
        if (!isActiveSequence){
            isActiveSequence = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                activeSequence.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.border_background_red));
            } else {
                activeSequence.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_background_red));
            }
            textViewActiveSequence.setText(getString(R.string.textView_active_sequence_done));
            textViewActiveSequence.setTextColor(getResources().getColor(R.color.colorWhite));
            iconActiveSequence.setBackgroundResource(R.drawable.sequence_button_icon_done);

            finishAdapter.setEditTextEditable(true);
            finishAdapter.notifyDataSetChanged();
            notFinishAdapter.setEditTextEditable(true);
            notFinishAdapter.notifyDataSetChanged();

            mVertOverScrollEffect.detach();
            mVertOverScrollEffect_finish.detach();

        } else {
            isActiveSequence = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                activeSequence.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.border_background_back_overlay));
            } else {
                activeSequence.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_background_back_overlay));
            }
            textViewActiveSequence.setText(getString(R.string.textView_active_sequence_edit));
            textViewActiveSequence.setTextColor(getResources().getColor(R.color.colorBlack));
            iconActiveSequence.setBackgroundResource(R.drawable.sequence_button_icon_edit);

            finishAdapter.setEditTextEditable(false);
            finishAdapter.notifyDataSetChanged();
            notFinishAdapter.setEditTextEditable(false);
            notFinishAdapter.notifyDataSetChanged();

            // update sort
            List<CarOrderResponse> lstFinish = finishAdapter.getLstData();
            List<CarOrderResponse> lstNotFinish = notFinishAdapter.getLstData();
            presenter.updateDispatchCarOrderSequence(lstFinish);
            presenter.updateDispatchCarOrderSequence(lstNotFinish);
            setVertOverScrollEffect();
            setVertOverScrollEffect_Finish();
        }

    }
    /**
     * Takes a View so it can serve as a click handler, and requests the not-finish list in
     * time-and-location order.
     */
    public void onAutoSequence(View view){
        getDispatchCarOrderByTimeAndLocation(1,0);
    }
    public void onAutoSequenceFinish(View view){
        getDispatchCarOrderByTimeAndLocation(2,0);
    }
    /**
     * Sends the adapter's current row order to the presenter, so notFinishAdapter must already
     * exist; updateSequenceFinish does the same for finishAdapter.
     */
    public void updateSequenceNotFinish(){
        List<CarOrderResponse> lst = notFinishAdapter.getLstData();
        presenter.updateDispatchCarOrderSequence(lst);
    }
    public void updateSequenceFinish(){
        List<CarOrderResponse> lst = finishAdapter.getLstData();
        presenter.updateDispatchCarOrderSequence(lst);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            if (grantResults.length == 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestPermissionCallPhone(this, "Request Call Phone", "You need turn on permission call phone");
            }
        }
    }
    /**
     * Wraps recyclerView in a new bounce decorator. The update listener tracks the pull distance,
     * and the state listener shows the loading panel while dragging and decides on a reload once
     * the bounce settles. Both listeners do nothing in sequence-edit mode.
     */
    public void setVertOverScrollEffect(){
        // Vertical Bounce effect
        mVertOverScrollEffect = new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(recyclerView));
        mVertOverScrollEffect.setOverScrollUpdateListener(new IOverScrollUpdateListener(){
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset){
                if (!isActiveSequence){
                    System.out.println("@@@@@@@@@@@@#offset:" + String.valueOf((int)offset));
                    // A distance of 100 or less counts as no pull, so small bounces never trigger
                    // a reload.
                    offset_ = 0;
                    if (offset > 100){
                        offset_ = (int)offset;
                    }
                }
            }
        });
        // Vertical Bounce effect - scroll state change listener
        mVertOverScrollEffect.setOverScrollStateListener(new IOverScrollStateListener(){
            @Override
            public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState){
                if (!isActiveSequence){
                    System.out.println("@@@@@@@@@@@@@@onOver   ScrollStateChange@newState:" + newState);
                    if (newState == 1){
                        // Dragging started at the start side.
                        loadingPanel.setVisibility(View.VISIBLE);
                    }
                    // State 3, the overscroll library's bounce-back state, hides the panel and
                    // weighs a reload.
                    if (newState == 3){
                        loadingPanel.setVisibility(View.GONE);
                        System.out.println("@@@@@@@@@@@@#Scroll Settling:" + recyclerView.canScrollVertically(1) +"|"+recyclerView.canScrollVertically(-1));
                        // Reloads only when the list is at its top: it can scroll down but not up,
                        // or it cannot scroll at all because it fits on screen.
                        if (recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1) ||
                                !recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1)){
                            System.out.println("@@@@@@@@@@@@#onScroll Top:"+offset_);
                            int extent = recyclerView.computeVerticalScrollExtent();
                            int range = recyclerView.computeVerticalScrollRange();
                            // Pull as a percentage of the visible height. Example: offset_ 150
                            // over an extent of 1200 gives 12.5, truncated to 12, which passes;
                            // offset_ 110 gives 9, which does not.
                            int per = (int)((offset_ *100.0) / extent);
                            if (per > 10) {
                                System.out.println("@@@@@@@@@@@@#onScroll Top >:" + offset_ + "|percentage:" + per + "|range - extent:" + (range - extent));
                                offset_ = 0;
                                loadingPanel.setVisibility(View.VISIBLE);
                                // isAuto 1 marks a pull reload, so showNotFinish writes the loaded
                                // order back as the sequence.
                                getDispatchCarOrderByDriverID(1,1); // Load new data
                            }

                        }

                    }

                }
            }
        });
    }
    /**
     * Same logic as setVertOverScrollEffect for the finish list, using offset_finish_ and
     * loadingPanel_finish and reloading with type 2.
     */
    public void setVertOverScrollEffect_Finish(){
        // Vertical Bounce effect
        mVertOverScrollEffect_finish = new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(recyclerView_finish));
        mVertOverScrollEffect_finish.setOverScrollUpdateListener(new IOverScrollUpdateListener(){
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset){
                if (!isActiveSequence){
                    System.out.println("@@@@@@@@@@@@offset_finish:" + String.valueOf((int)offset));
                    offset_finish_ = 0;
                    if (offset > 100){
                        offset_finish_ = (int)offset;
                    }
                }
            }
        });
        // Vertical Bounce effect - scroll state change listener
        mVertOverScrollEffect_finish.setOverScrollStateListener(new IOverScrollStateListener(){
            @Override
            public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState){
                if (!isActiveSequence){
                    System.out.println("@@@@@@@@@@@@@@onOver   ScrollStateChange _finish@newState:" + newState);
                    if (newState == 1){
                        // Dragging started at the start side.
                        loadingPanel_finish.setVisibility(View.VISIBLE);
                    }
                    if (newState == 3){
                        loadingPanel_finish.setVisibility(View.GONE);
                        System.out.println("@@@@@@@@@@@@#Scroll Settling _finish:" + recyclerView_finish.canScrollVertically(1) +"|"+recyclerView_finish.canScrollVertically(-1));
                        // Same top-of-list test as for the not-finish list.
                        if (recyclerView_finish.canScrollVertically(1) && !recyclerView_finish.canScrollVertically(-1) ||
                                !recyclerView_finish.canScrollVertically(1) && !recyclerView_finish.canScrollVertically(-1)){
                            System.out.println("@@@@@@@@@@@@#onScroll Top _finish:"+offset_finish_);
                            int extent = recyclerView_finish.computeVerticalScrollExtent();
                            int range = recyclerView_finish.computeVerticalScrollRange();
                            int per = (int)((offset_finish_ *100.0) / extent);

                            // Same 10% threshold. Example: offset_finish_ 250 over an extent of
                            // 2000 gives 12, so the list reloads.
                            if (per > 10){
                                System.out.println("@@@@@@@@@@@@#onScroll Top _finish>:"+offset_finish_+"|percentage:" + per + "|range - extent:" + (range - extent));
                                offset_finish_ = 0;
                                loadingPanel_finish.setVisibility(View.VISIBLE);
                                getDispatchCarOrderByDriverID(2,1); // Load new data
                            }

                        }

                    }

                }

            }
        });
    }
}
