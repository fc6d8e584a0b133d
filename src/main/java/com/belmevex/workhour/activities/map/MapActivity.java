/*
 * Shows one dispatch order to a driver. It draws a Google map with the order's end and start
 * markers, fills a bottom sheet of order details whose rows are shown, hidden and labelled from
 * dispatch settings, and offers a button that moves the order through its statuses. onCreate finds
 * the views, reads the order from the launching intent and the settings from the presenter, and
 * fills the sheet. The map is drawn later, through onMapReady and showMapRedy. The device position
 * is kept in lat_ and long_ and refreshed by requestLocation before each status update, abnormal
 * report or navigation. Leaving the screen reports back through setResult whether a status changed
 * or a menu item was picked.
 */
package com.belmevex.workhour.activities.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.base.BaseActivity;
import com.belmevex.workhour.activities.dispath.DispathActivity;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.activities.main.MasterFragment;
import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.data.network.model.response.CarOrderResponse;
import com.belmevex.workhour.data.network.model.response.DispathSettingResponse;
import com.belmevex.workhour.dialogs.DispathAbnormalDialog;
import com.belmevex.workhour.utils.ObjectWrapperForBinder;
import com.belmevex.workhour.utils.PermissionUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the view for IMapPresnter, as the map-ready callback, and as the callback for the side
 * menu fragment that onCreate adds.
 */
public class MapActivity extends BaseActivity<IMapPresnter> implements IMapView, OnMapReadyCallback, MasterFragment.Callbacks {

    /**
     * Set to the end coordinates when showMapRedy places the destination marker; stays null when
     * the order has no usable end coordinates.
     */
    private LatLng mDestLatLng = null;
    private GoogleMap mMap;
    /**
     * The order on display, unwrapped in onCreate from a binder extra; nearly every method reads
     * it, so setText, checkSetting and the map code must run after it is assigned.
     */
    private CarOrderResponse carOrder;

    private TextView label_order_number, label_dispath_number, label_orderdetail_number;
    private TextView order_number, dispath_number, orderdetail_number;
    private TextView end_content_detail1_title_textview, end_content_detail1_value_textview;
    private TextView end_content_detail2_title_textview, end_content_detail2_value_textview;
    private TextView memo_title_textview, memo_textview;
    private TextView label_item4, content_item4, label_item5, content_item5, label_item6, content_item6;

    private TextView start_address, end_address;
    private TextView start_time, start_order_number, start_contact_phone;
    private TextView end_time, end_order_number, end_contact_phone;
    private TextView start_address_name, end_address_name;
    /**
     * Dotted line between the start and end blocks; checkSetting sets its height from the number
     * of hidden start rows.
     */
    FrameLayout lineDotGray;

    private Button button_update_status;
    private Button btnAdnomal;
    private TextView toolbar_title;

    private ImageView start_clock_detail_icon, start_dropbox_detail_icon, start_phone_detail_icon, start_address_name_icon;
    private ImageView end_clock_detail_icon, end_dropbox_detail_icon, end_phone_detail_icon, end_address_name_icon;

    private ImageView startAddressIconImageView;
    private ConstraintLayout titleItem;
    /**
     * Rows of the start and end blocks; tableRow2 and tableRow5 also take taps that dial the start
     * and end contact phone.
     */
    TableRow tableRow, tableRow1, tableRow2, tableRow3, tableRow4, tableRow5, tableRow6, tableRow7;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Read from the intent with a default of 123; it is only compared with 2, which turns off
     * status stepping.
     */
    private int typeAdapter;
    /**
     * Status id after which the status button disappears, default 34; it is also passed to the
     * abnormal dialog.
     */
    private int statusFinish;
    private int type;
    private int driverID;
    private String language, funtionRight;

    /**
     * Dispatch settings keyed by setting id. The same map holds the display flags and labels for
     * the detail fields and, for each status id the button uses, that status's label and sequence.
     */
    private Map<Integer, DispathSettingResponse> mapDSR;
    /**
     * Status steps keyed by slot 1 to 6. Each entry's fID is a status id that points back into
     * mapDSR; isShow and type decide whether the slot takes part.
     */
    private Map<Integer, DispathSettingResponse> mapDSRSettingStatus;
    /**
     * Parallel lists: entry i of lstTitleSetting labels the value at entry i of lstContentTitle,
     * and the _Item pair works the same way for the second group of three fields.
     */
    private List<DispathSettingResponse> lstTitleSetting = new ArrayList<>();
    private List<DispathSettingResponse> lstTitleSetting_Item = new ArrayList<>();

    private List<String> lstContentTitle = new ArrayList<>();
    private List<String> lstContentTitle_Item = new ArrayList<>();
    /**
     * Last device position in degrees; 0.0 until requestLocation finds a fix or a stored value.
     */
    private double long_, lat_;
    /**
     * Set to 1 once any status update has been sent, and returned to the caller under
     * "isChangeStatus".
     */
    private int isChangeStatus = 0;

    /**
     * Sum in dp of the hidden start rows, 20 for each row, used to shorten the dotted line.
     */
    int heightHide = 0;
    double heightBottomSheet2 = 0;
    /**
     * Map view height in pixels, measured after the first layout pass; it stays 0 until then.
     */
    int mapHeight = 0;
    /**
     * Half of the map height left uncovered by the expanded sheet, in pixels; 0 while the sheet is
     * collapsed.
     */
    double poitPlus = 0;

    /**
     * Created on first use in showDispathAbnormalDialog and reused, so a camera result can reach
     * the same instance.
     */
    DispathAbnormalDialog dispathAbnormalDialog;
    SupportMapFragment mapFragment;


    private static final String TAG_DETAIL_FRAGMENT = "TAG_DETAIL_FRAGMENT";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The zh-TW locale is applied to the base resources before setContentView, so the inflated
        // layout resolves its strings in that locale.
        super.onCreate(savedInstanceState);
        //set default language by code
        Locale locale = new Locale("zh", "TW");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_map);

        // The map loads asynchronously; drawing waits for onMapReady.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // post runs after the view has been laid out, so the measured height is real; before this
        // runs, mapHeight is 0.
        mapFragment.getView().post(new Runnable() {
            @Override
            public void run() {
                mapHeight = mapFragment.getView().getMeasuredHeight();
            }
        });

        // init must come before setText and checkSetting, because they write into the views it
        // looks up.
        init();

        // type goes only to the menu fragment, TypeAdapter is only compared with 2, and
        // StatusFinish picks the status after which the button hides.
        type = getIntent().getIntExtra("type", 6);
        typeAdapter = getIntent().getIntExtra("TypeAdapter", 123);
        statusFinish = getIntent().getIntExtra("StatusFinish", 34);

        language = presenter.getLanguage();
        funtionRight = presenter.getFuntionRight();
        // Both setting maps must be non-null, because checkSetting and the status logic below
        // dereference them directly.
        mapDSR = presenter.getDispatchSetting();
        mapDSRSettingStatus = presenter.getDispatchSettingStatus();
        driverID = presenter.getDriverID();

        // The order arrives as an object wrapped in a binder extra; if the "carOrder" extra is
        // missing, getData is called on null and this line throws.
        carOrder = (CarOrderResponse) ((ObjectWrapperForBinder) getIntent().getExtras().getBinder("carOrder")).getData();
        // setText fills in the raw values first. checkSetting then hides rows and may overwrite
        // the three number rows in settings order.
        setText();
        checkSetting();
        // Takes an initial fix so lat_ and long_ are set before the map or any button uses them.
        requestLocation();

        // Add the menu fragment to the map's container
        FragmentManager fm = getSupportFragmentManager();
        // The menu fragment receives the language, rights and type; its item clicks come back
        // through onMasterItemClicked.
        MasterFragment detailFragment = MasterFragment.newInstance(language, funtionRight, type);
        fm.beginTransaction()
                .add(R.id.master_fragment_container_map, detailFragment, TAG_DETAIL_FRAGMENT)
                .commit();

        // Picks the first label for the button. It takes the first shown slot of type 2 whose
        // index is past the current status's sequence, or the first such slot at all when the
        // status is 0. Example: status 32 at sequence 2 with slots 1 to 4 shown as type 2 gives
        // i=3, and the label of slot 3's fID is used. If no slot matches, the layout's own text
        // stays.
        if (typeAdapter != 2) {

            for (int i = 1; i < 7; i++) {

                if (mapDSRSettingStatus.get(i) != null && mapDSRSettingStatus.get(i).getIsShow() == 1 && mapDSRSettingStatus.get(i).getType() == 2) {

                    if (carOrder.getStatus() == 0) {

                        button_update_status.setText(getTextByStatus(mapDSRSettingStatus.get(i).getfID()));

                        break;

                    }

                    // A non-zero order status needs an entry in mapDSR for getSequence to be
                    // called on.
                    if (mapDSR.get(carOrder.getStatus()).getSequence() < i) {

                        button_update_status.setText(getTextByStatus(mapDSRSettingStatus.get(i).getfID()));

                        break;

                    }

                }

            }

            // The button's current label identifies the step. The text is compared with each
            // status's label, and the first match sends that status. Because labels come from
            // getTextByStatus, two statuses that share a label always resolve to the earlier
            // branch.
            button_update_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Refreshes lat_ and long_ so the update carries the latest position.
                    requestLocation();

                    System.out.println("@#@#@#@#@#@button_update_status click");

                    if (button_update_status.getText().equals(getTextByStatus(31))) {

                        // Coordinates are sent longitude first, then latitude, each multiplied by
                        // a million and truncated to int; for example, 121.5 becomes 121500000.
                        presenter.updateCarOrderStatus("" + driverID, carOrder.getCarOrderID(), 31
                                , (int) (long_ * 1E6), (int) (lat_ * 1E6));

                        // When this status equals statusFinish the button hides, but its label is
                        // still advanced with getNextStatus, as in the branches below.
                        if (statusFinish == 31){
                            button_update_status.setVisibility(View.GONE);
                        }
                        button_update_status.setText(getTextByStatus(getNextStatus(31)));
                        isChangeStatus = 1;

                    } else if (button_update_status.getText().equals(getTextByStatus(32))) {

                        //Update orderStatus
                        presenter.updateCarOrderStatus("" + driverID, carOrder.getCarOrderID(), 32
                                , (int) (long_ * 1E6), (int) (lat_ * 1E6));

                        button_update_status.setText(getTextByStatus(getNextStatus(32)));

                        if (statusFinish == 32){
                            button_update_status.setVisibility(View.GONE);
                        }

                        isChangeStatus = 1;

                    } else if (button_update_status.getText().equals(getTextByStatus(36))) {

                        //Update orderStatus
                        presenter.updateCarOrderStatus("" + driverID, carOrder.getCarOrderID(), 36
                                , (int) (long_ * 1E6), (int) (lat_ * 1E6));

                        button_update_status.setText(getTextByStatus(getNextStatus(36)));

                        if (statusFinish == 36){
                            button_update_status.setVisibility(View.GONE);
                        }
                        isChangeStatus = 1;

                    } else if (button_update_status.getText().equals(getTextByStatus(33))) {

                        //Update orderStatus
                        presenter.updateCarOrderStatus("" + driverID, carOrder.getCarOrderID(), 33
                                , (int) (long_ * 1E6), (int) (lat_ * 1E6));

                        button_update_status.setText(getTextByStatus(getNextStatus(33)));

                        if (statusFinish == 33){
                            button_update_status.setVisibility(View.GONE);
                        }

                        isChangeStatus = 1;

                    } else if (button_update_status.getText().equals(getTextByStatus(37))) {

                        //Update orderStatus
                        presenter.updateCarOrderStatus("" + driverID, carOrder.getCarOrderID(), 37
                                , (int) (long_ * 1E6), (int) (lat_ * 1E6));

                        button_update_status.setText(getTextByStatus(getNextStatus(37)));
                        if (statusFinish == 37){
                            button_update_status.setVisibility(View.GONE);
                        }

                        isChangeStatus = 1;

                    } else if (button_update_status.getText().equals(getTextByStatus(34))) {

                        //Update orderStatus
                        presenter.updateCarOrderStatus("" + driverID, carOrder.getCarOrderID(), 34
                                , (int) (long_ * 1E6), (int) (lat_ * 1E6));

                        // Status 34 hides the button whatever statusFinish holds, so no next label
                        // is computed.
                        button_update_status.setVisibility(View.GONE);
                        isChangeStatus = 1;

                    }

                }
            });

        } else {

            // With TypeAdapter 2 there is no status stepping, and the abnormal button stays only
            // for orders already flagged abnormal.
            button_update_status.setVisibility(View.GONE);
            if (carOrder.getIsAbnormal() == 0) {
                btnAdnomal.setVisibility(View.GONE);
            }

        }

        // Takes a fresh fix before opening the dialog, because the dialog receives lat_ and long_.
        btnAdnomal.setOnClickListener(view -> {
            requestLocation();
            showDispathAbnormalDialog(view);
        });

        // Runs on every layout pass, so the peek height follows the title block if it changes. The
        // peek is 4/3 of the title height plus 10 px in integer math: a 60 px title gives 240 / 3
        // + 10 = 90 px.
        titleItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int height = titleItem.getMeasuredHeight();
                mBottomSheetBehavior.setPeekHeight((height * 4 / 3) + 10);
            }
        });

        // Dials the end contact directly with ACTION_CALL, which needs CALL_PHONE to be granted
        // already. Without the permission nothing is dialled and only a log line is written; an
        // empty number is skipped as well.
        tableRow5.setOnClickListener(view -> {

            if (ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                if (end_contact_phone.getText() != null && !"".equals(end_contact_phone.getText())) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + end_contact_phone.getText()));
                    startActivity(intent);
                }
            } else {
                System.out.println("$$$$$$$$$$$$$$Don't assign permission call phone");
            }

        });

        // Same as the end-phone row, but for the start contact's number.
        tableRow2.setOnClickListener(view -> {
            if (ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                if (start_contact_phone.getText() != null && !"".equals(start_contact_phone.getText())) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + start_contact_phone.getText()));
                    startActivity(intent);
                }
            } else {
                System.out.println("$$$$$$$$$$$$$$Don't assign permission call phone");
            }

        });

    }

    /**
     * Looks up every view the screen writes to and sets up the bottom sheet; it depends on
     * setContentView having run.
     */
    public void init() {

        toolbar_title = findViewById(R.id.toolbar_title);

        button_update_status = findViewById(R.id.button_update_status);
        titleItem = findViewById(R.id.title_item);

        tableRow = findViewById(R.id.tableRow);
        tableRow1 = findViewById(R.id.tableRow1);
        tableRow2 = findViewById(R.id.tableRow2);
        tableRow3 = findViewById(R.id.tableRow3);
        tableRow4 = findViewById(R.id.tableRow4);
        tableRow5 = findViewById(R.id.tableRow5);
        tableRow6 = findViewById(R.id.tableRow6);
        tableRow7 = findViewById(R.id.tableRow7);

        label_order_number = findViewById(R.id.label_order_number);
        label_dispath_number = findViewById(R.id.label_dispath_number);
        label_orderdetail_number = findViewById(R.id.label_orderdetail_number);

        order_number = findViewById(R.id.order_number);
        dispath_number = findViewById(R.id.dispath_number);
        orderdetail_number = findViewById(R.id.orderdetail_number);

        start_address_name = findViewById(R.id.start_address_name);
        end_address_name = findViewById(R.id.end_address_name);

        end_content_detail1_title_textview = findViewById(R.id.end_content_detail1_title_textview);
        end_content_detail1_value_textview = findViewById(R.id.end_content_detail1_value_textview);

        end_content_detail2_title_textview = findViewById(R.id.end_content_detail2_title_textview);
        end_content_detail2_value_textview = findViewById(R.id.end_content_detail2_value_textview);

        memo_title_textview = findViewById(R.id.memo_title_textview);
        memo_textview = findViewById(R.id.memo_textview);

        label_item4 = findViewById(R.id.label_item4);
        content_item4 = findViewById(R.id.content_item4);
        label_item5 = findViewById(R.id.label_item5);
        content_item5 = findViewById(R.id.content_item5);
        label_item6 = findViewById(R.id.label_item6);
        content_item6 = findViewById(R.id.content_item6);

        start_address = findViewById(R.id.start_address);
        end_address = findViewById(R.id.end_address);

        startAddressIconImageView = findViewById(R.id.imageView3);

        start_clock_detail_icon = findViewById(R.id.start_clock_detail_icon);
        start_dropbox_detail_icon = findViewById(R.id.start_dropbox_detail_icon);
        start_phone_detail_icon = findViewById(R.id.start_phone_detail_icon);
        start_address_name_icon = findViewById(R.id.start_address_name_icon);

        end_clock_detail_icon = findViewById(R.id.end_clock_detail_icon);
        end_dropbox_detail_icon = findViewById(R.id.end_dropbox_detail_icon);
        end_phone_detail_icon = findViewById(R.id.end_phone_detail_icon);
        end_address_name_icon = findViewById(R.id.end_address_name_icon);

        start_time = findViewById(R.id.start_time);
        start_order_number = findViewById(R.id.start_order_number);
        start_contact_phone = findViewById(R.id.start_contact_phone);

        end_time = findViewById(R.id.end_time);
        end_order_number = findViewById(R.id.end_order_number);
        end_contact_phone = findViewById(R.id.end_contact_phone);

        btnAdnomal = findViewById(R.id.button_adnomal);

        lineDotGray = findViewById(R.id.line_dot_gray);

        View bottomSheet2 = findViewById(R.id.bottom_sheet2);
        // The sheet cannot be hidden, only collapsed or expanded, and it starts collapsed.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet2);
        mBottomSheetBehavior.setHideable(false);
        // Start in the collapsed state!
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Only the settled expanded and collapsed states are handled; other states keep the last
        // values.
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {

                    // Example: a 1200 px map with a 600 px sheet gives poitPlus = (1200 - 600) / 2
                    // = 300.
                    heightBottomSheet2 = bottomSheet2.getMeasuredHeight();
                    poitPlus = (mapHeight - heightBottomSheet2) / 2;

                    System.out.println("#####################STATE_EXPANDED@heightBottomSheet2:" + heightBottomSheet2 + "|mapHeight:" + mapHeight);

                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {

                    heightBottomSheet2 = 0;
                    poitPlus = 0;

                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Writes the order's raw values into the sheet. The toolbar title also treats an empty
     * dispatch number as missing, while the three number rows blank out only null and the literal
     * string "null"; the remaining fields are set as they come.
     */
    public void setText() {

        if (carOrder.getDispathNumber() != null && !"".equals(carOrder.getDispathNumber()) && !"null".equals(carOrder.getDispathNumber())) {
            toolbar_title.setText(carOrder.getDispathNumber());
        } else {
            toolbar_title.setText("");
        }

        if (carOrder.getOrderNumber() != null && !"null".equals(carOrder.getOrderNumber())) {
            order_number.setText(carOrder.getOrderNumber());
        } else {
            order_number.setText("");
        }

        if (carOrder.getDispathNumber() != null && !"null".equals(carOrder.getDispathNumber())) {
            dispath_number.setText(carOrder.getDispathNumber());
        } else {
            dispath_number.setText("");
        }

        if (carOrder.getOrderDetailNumber() != null && !"null".equals(carOrder.getOrderDetailNumber())) {
            orderdetail_number.setText(carOrder.getOrderDetailNumber());
        } else {
            orderdetail_number.setText("");
        }

        start_address.setText(carOrder.getStartAddress());
        end_address.setText(carOrder.getEndAddress());

        start_time.setText(carOrder.getEstimatedStartTime());
        start_order_number.setText(carOrder.getStartContactPerson());
        start_contact_phone.setText(carOrder.getStartContactPhone());
        end_time.setText(carOrder.getEstimatedEndTime());
        end_order_number.setText(carOrder.getEndContactPerson());
        end_contact_phone.setText(carOrder.getEndContactPhone());

        start_address_name.setText(carOrder.getStartAddressName());
        end_address_name.setText(carOrder.getEndAddressName());

        memo_textview.setText(carOrder.getMemo());

    }

    /**
     * Applies the dispatch settings to the sheet, and every fixed setting id read here must have
     * an entry in mapDSR. Shown header fields are collected in order into the parallel lists and
     * then placed by position. Hidden rows are set to GONE. The owner, customer and memo titles
     * use each setting's text or, when that is empty, its info plus a colon.
     */
    public void checkSetting() {

        // The order of these three checks decides the row, because the first shown field lands in
        // the top row. If setting 3 is hidden but 4 and 2 are shown, the detail number takes
        // position 0 and goes into the order-number views.
        if (mapDSR.get(3).getIsShow() == 1) {//訂單編號
            lstTitleSetting.add(mapDSR.get(3));
            lstContentTitle.add(carOrder.getOrderNumber());
        }

        if (mapDSR.get(4).getIsShow() == 1) {//派車單明細編號
            lstTitleSetting.add(mapDSR.get(4));
            lstContentTitle.add(carOrder.getOrderDetailNumber());
        }

        if (mapDSR.get(2).getIsShow() == 1) {//派車單
            lstTitleSetting.add(mapDSR.get(2));
            lstContentTitle.add(carOrder.getDispathNumber());
        }

        if (mapDSR.get(22).getIsShow() == 1) {//重量
            lstTitleSetting_Item.add(mapDSR.get(22));
            // A zero or absent value is shown as an empty string rather than 0.
            lstContentTitle_Item.add(carOrder.getWeight() == null || carOrder.getWeight() == 0 ? "" : String.valueOf(carOrder.getWeight()));
        }

        // A quantity of 0 shows as blank. When setting 41 is shown, the unit is appended with no
        // space, so 5 and "kg" give "5kg", and 0 with "kg" gives just "kg".
        if (mapDSR.get(23).getIsShow() == 1) {//數量
            lstTitleSetting_Item.add(mapDSR.get(23));
            String data;
            data = carOrder.getQuantity() == 0 ? "" : String.valueOf(carOrder.getQuantity());
            if (mapDSR.get(41).getIsShow() == 1) {//單位
                data += carOrder.getUnit();
            }

            lstContentTitle_Item.add(data);
        }

        if (mapDSR.get(24).getIsShow() == 1) {//體積
            lstTitleSetting_Item.add(mapDSR.get(24));
            lstContentTitle_Item.add(carOrder.getVolume() == null || carOrder.getVolume() == 0 ? "" : String.valueOf(carOrder.getVolume()));
        }

        // Each hidden start row adds 20 dp. The dotted line is then set to (84 - heightHide) dp
        // times the density, so two hidden rows at density 2 give (84 - 40) * 2 = 88 px.
        if (mapDSR.get(39).getIsShow() != 1) {//起始地點

            start_address_name.setVisibility(View.GONE);
            start_address_name_icon.setVisibility(View.GONE);
            tableRow6.setVisibility(View.GONE);

            heightHide += 20;
        }

        if (mapDSR.get(8).getIsShow() != 1) {//預計時間(起)
            start_time.setVisibility(View.GONE);
            start_clock_detail_icon.setVisibility(View.GONE);
            tableRow.setVisibility(View.GONE);

            heightHide += 20;
        }

        if (mapDSR.get(10).getIsShow() != 1) {//聯絡人(起)
            start_order_number.setVisibility(View.GONE);
            start_dropbox_detail_icon.setVisibility(View.GONE);
            tableRow1.setVisibility(View.GONE);

            heightHide += 20;
        }

        if (mapDSR.get(11).getIsShow() != 1) {//聯絡電話(起)
            start_contact_phone.setVisibility(View.GONE);
            start_phone_detail_icon.setVisibility(View.GONE);
            tableRow2.setVisibility(View.GONE);

            heightHide += 20;
        }

        // shrink the dotted line by the hidden start rows
        lineDotGray
                .getLayoutParams().height = (int) ((84 - heightHide) * getResources().getDisplayMetrics().density);

        // End rows are hidden without touching heightHide; only the start block changes the dotted
        // line.
        if (mapDSR.get(40).getIsShow() != 1) {//結束地點

            end_address_name.setVisibility(View.GONE);
            end_address_name_icon.setVisibility(View.GONE);
            tableRow7.setVisibility(View.GONE);

        }

        if (mapDSR.get(12).getIsShow() != 1) {//預計時間(迄)
            end_time.setVisibility(View.GONE);
            end_clock_detail_icon.setVisibility(View.GONE);
            tableRow3.setVisibility(View.GONE);

        }

        if (mapDSR.get(14).getIsShow() != 1) {//聯絡人(迄)
            end_order_number.setVisibility(View.GONE);
            end_dropbox_detail_icon.setVisibility(View.GONE);
            tableRow4.setVisibility(View.GONE);

        }

        if (mapDSR.get(15).getIsShow() != 1) {//聯絡電話(迄)

            end_contact_phone.setVisibility(View.GONE);
            end_phone_detail_icon.setVisibility(View.GONE);
            tableRow5.setVisibility(View.GONE);

        }

        // The icon and the dotted line become INVISIBLE, so they keep their space, while the start
        // address text itself is removed.
        if (mapDSR.get(9).getIsShow() != 1) {//起始地址

            start_address.setVisibility(View.GONE);
            startAddressIconImageView.setVisibility(View.INVISIBLE);
            lineDotGray.setVisibility(View.INVISIBLE);
        }

        // Each list holds at most three entries, matching the three positions the helpers handle.
        for (int i = 0; i < lstTitleSetting.size(); i++) {

            visibleAndSetText(i, lstTitleSetting.get(i), lstContentTitle.get(i));

        }

        for (int i = 0; i < lstTitleSetting_Item.size(); i++) {

            visibleAndSetText_Item(i, lstTitleSetting_Item.get(i), lstContentTitle_Item.get(i));

        }

        // Two slots serve the cargo owner and the customer. When the owner is shown, it takes slot
        // 1 and the customer takes slot 2; otherwise the customer moves up to slot 1 and slot 2 is
        // hidden. Unlike the header rows, a non-empty text title is used here without an added
        // colon.
        boolean cargoOwnerShown = mapDSR.get(38).getIsShow() == 1;
        if (cargoOwnerShown) {//貨主
            end_content_detail1_title_textview.setVisibility(View.VISIBLE);
            end_content_detail1_value_textview.setVisibility(View.VISIBLE);

            if (mapDSR.get(38).getText() != null && !"".equals(mapDSR.get(38).getText())) {
                end_content_detail1_title_textview.setText(mapDSR.get(38).getText());
            } else {
                end_content_detail1_title_textview.setText(mapDSR.get(38).getInfo() + ":");
            }

            end_content_detail1_value_textview.setText(carOrder.getCargoOwner());
        }

        if (mapDSR.get(1).getIsShow() == 1) {//客戶名稱
            if (cargoOwnerShown) {

                end_content_detail2_title_textview.setVisibility(View.VISIBLE);
                end_content_detail2_value_textview.setVisibility(View.VISIBLE);

                if (mapDSR.get(1).getText() != null && !"".equals(mapDSR.get(1).getText())) {
                    end_content_detail2_title_textview.setText(mapDSR.get(1).getText());
                } else {
                    end_content_detail2_title_textview.setText(mapDSR.get(1).getInfo() + ":");
                }

                end_content_detail2_value_textview.setText(carOrder.getCustomerName());
            } else {

                end_content_detail1_title_textview.setVisibility(View.VISIBLE);
                end_content_detail1_value_textview.setVisibility(View.VISIBLE);

                if (mapDSR.get(1).getText() != null && !"".equals(mapDSR.get(1).getText())) {
                    end_content_detail1_title_textview.setText(mapDSR.get(1).getText());
                } else {
                    end_content_detail1_title_textview.setText(mapDSR.get(1).getInfo() + ":");
                }

                end_content_detail1_value_textview.setText(carOrder.getCustomerName());

                end_content_detail2_title_textview.setVisibility(View.GONE);
                end_content_detail2_value_textview.setVisibility(View.GONE);

            }
        } else {
            // With neither field shown, both slots are hidden; with only the owner shown, slot 1
            // keeps what was set above.
            if (!cargoOwnerShown) {
                end_content_detail1_title_textview.setVisibility(View.GONE);
                end_content_detail1_value_textview.setVisibility(View.GONE);
            }
            end_content_detail2_title_textview.setVisibility(View.GONE);
            end_content_detail2_value_textview.setVisibility(View.GONE);
        }

        // Only the memo title is set here; the memo body was written in setText.
        if (mapDSR.get(30).getIsShow() != 1) {//備註
            memo_title_textview.setVisibility(View.GONE);
            memo_textview.setVisibility(View.GONE);
        } else {
            memo_title_textview.setVisibility(View.VISIBLE);
            memo_textview.setVisibility(View.VISIBLE);
            if (mapDSR.get(30).getText() != null && !"".equals(mapDSR.get(30).getText())) {
                memo_title_textview.setText(mapDSR.get(30).getText());
            } else {
                memo_title_textview.setText(mapDSR.get(30).getInfo() + ":");
            }
        }
    }

    /**
     * Fills header row 0, 1 or 2 with a label and a value; any other position is ignored. The
     * label is the setting's text, or its info when the text is null or empty, always followed by
     * a colon, so the text "No." gives "No.:". A null or "null" value shows as blank.
     */
    public void visibleAndSetText(int position, DispathSettingResponse dispathSettingResponse, String content) {

        switch (position) {
            case 0:
                if (dispathSettingResponse.getText() != null && !"".equals(dispathSettingResponse.getText())) {
                    label_order_number.setText(dispathSettingResponse.getText() + ":");
                } else {
                    label_order_number.setText(dispathSettingResponse.getInfo() + ":");
                }

                if (content != null && !"null".equals(content)) {
                    order_number.setText(content);
                } else {
                    order_number.setText("");
                }

                label_order_number.setVisibility(View.VISIBLE);
                order_number.setVisibility(View.VISIBLE);

                break;

            case 1:
                if (dispathSettingResponse.getText() != null && !"".equals(dispathSettingResponse.getText())) {
                    label_orderdetail_number.setText(dispathSettingResponse.getText() + ":");
                } else {
                    label_orderdetail_number.setText(dispathSettingResponse.getInfo() + ":");
                }

                if (content != null && !"null".equals(content)) {
                    orderdetail_number.setText(content);
                } else {
                    orderdetail_number.setText("");
                }
                label_orderdetail_number.setVisibility(View.VISIBLE);
                orderdetail_number.setVisibility(View.VISIBLE);

                break;

            case 2:
                if (dispathSettingResponse.getText() != null && !"".equals(dispathSettingResponse.getText())) {
                    label_dispath_number.setText(dispathSettingResponse.getText() + ":");
                } else {
                    label_dispath_number.setText(dispathSettingResponse.getInfo() + ":");
                }

                if (content != null && !"null".equals(content)) {
                    dispath_number.setText(content);
                } else {
                    dispath_number.setText("");
                }
                label_dispath_number.setVisibility(View.VISIBLE);
                dispath_number.setVisibility(View.VISIBLE);

                break;
        }

    }

    /**
     * Uses the same rules as visibleAndSetText, but places the values into the item rows 4 to 6 by
     * position.
     */
    public void visibleAndSetText_Item(int position, DispathSettingResponse dispathSettingResponse, String content) {

        switch (position) {
            case 0:
                if (dispathSettingResponse.getText() != null && !"".equals(dispathSettingResponse.getText())) {
                    label_item4.setText(dispathSettingResponse.getText() + ":");
                } else {
                    label_item4.setText(dispathSettingResponse.getInfo() + ":");
                }

                if (content != null && !"null".equals(content)) {
                    content_item4.setText(content);
                } else {
                    content_item4.setText("");
                }
                label_item4.setVisibility(View.VISIBLE);
                content_item4.setVisibility(View.VISIBLE);

                break;

            case 1:
                if (dispathSettingResponse.getText() != null && !"".equals(dispathSettingResponse.getText())) {
                    label_item5.setText(dispathSettingResponse.getText() + ":");
                } else {
                    label_item5.setText(dispathSettingResponse.getInfo() + ":");
                }

                if (content != null && !"null".equals(content)) {
                    content_item5.setText(content);
                } else {
                    content_item5.setText("");
                }
                label_item5.setVisibility(View.VISIBLE);
                content_item5.setVisibility(View.VISIBLE);

                break;

            case 2:
                if (dispathSettingResponse.getText() != null && !"".equals(dispathSettingResponse.getText())) {
                    label_item6.setText(dispathSettingResponse.getText() + ":");
                } else {
                    label_item6.setText(dispathSettingResponse.getInfo() + ":");
                }

                if (content != null && !"null".equals(content)) {
                    content_item6.setText(content);
                } else {
                    content_item6.setText("");
                }
                label_item6.setVisibility(View.VISIBLE);
                content_item6.setVisibility(View.VISIBLE);

                break;
        }

    }

    /**
     * Updates lat_ and long_ from cached last-known fixes, trying network, then GPS, then passive,
     * and falling back to GlobalData when none of them has a fix. Both coarse and fine location
     * must be granted; otherwise the method only logs and the previous values stay. It never
     * requests a new fix.
     */
    public void requestLocation() {

        // a and b are read only for the log line below.
        int a = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int b = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        System.out.println("@#@#@#@#@#@#@#:" + "a:" + a + "|b:" + b);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Get LocationManager object
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            Location location_NETWORK_PROVIDER = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location location_GPS_PROVIDER = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location location_PASSIVE_PROVIDER = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

            if (location_NETWORK_PROVIDER != null) {
                lat_ = location_NETWORK_PROVIDER.getLatitude();
                long_ = location_NETWORK_PROVIDER.getLongitude();

            } else if (location_GPS_PROVIDER != null) {
                lat_ = location_GPS_PROVIDER.getLatitude();
                long_ = location_GPS_PROVIDER.getLongitude();

            } else if (location_PASSIVE_PROVIDER != null) {
                lat_ = location_PASSIVE_PROVIDER.getLatitude();
                long_ = location_PASSIVE_PROVIDER.getLongitude();

            } else {
                //no provider has a last location: use the stored one
                lat_ = GlobalData.Lat;
                long_ = GlobalData.Long;

            }

            // The position is stored back only when both coordinates are non-zero, so a fix
            // exactly on 0 latitude or 0 longitude is not stored.
            if (lat_ != 0 && long_ != 0) {
                GlobalData.Lat = lat_;
                GlobalData.Long = long_;
            }

            System.out.println("#####################@@@lat_:" + lat_);
            System.out.println("#####################@@@long_:" + long_);
        } else {
            System.out.println("#####################@@@not permission location");
        }

    }

    /**
     * Finds the status after currentStatus. It scans slots 1 to 6 for the first shown one whose
     * index exceeds currentStatus's sequence in mapDSR and returns that slot's fID; with
     * currentStatus 0, the first shown slot wins. If no slot qualifies, currentStatus comes back
     * unchanged, so the button keeps its label. Unlike the start-up loop in onCreate, the slot
     * type is not checked. Example: if 33 has sequence 4 and slot 5 is shown, slot 5's fID is
     * returned.
     */
    public int getNextStatus(int currentStatus) {

        int status = currentStatus;

        for (int i = 1; i < 7; i++) {

            if (mapDSRSettingStatus.get(i) != null && mapDSRSettingStatus.get(i).getIsShow() == 1) {

                if (status == 0 || (status != 0 && i > mapDSR.get(status).getSequence())) {

                    status = mapDSRSettingStatus.get(i).getfID();
                    break;
                }

            }

        }

        return status;

    }

    /**
     * Label for a status id: the setting's text unless it is null, empty or "null", otherwise its
     * info. An id missing from mapDSR gives an empty string.
     */
    public String getTextByStatus(int status) {

        if (mapDSR.get(status) != null) {
            if (mapDSR.get(status).getText() != null && !"".equals(mapDSR.get(status).getText()) && !"null".equals(mapDSR.get(status).getText())) {
                return mapDSR.get(status).getText();
            } else {
                return mapDSR.get(status).getInfo();
            }
        }

        return "";
    }

    @Override
    protected IMapPresnter getPresenterImpl() {
        return new MapPresenterImpl(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;

        presenter.init();

    }

    @Override
    public void showMapRedy(String language, String theme) {

        LatLng latLngStart = null, latLngEnd = null, latLngpoint = null;

        if (carOrder.getStartGISX() != null && carOrder.getStartGISY() != null
                && !"null".equals(carOrder.getStartGISX()) && !"null".equals(carOrder.getStartGISY())
                && !"".equals(carOrder.getStartGISX()) && !"".equals(carOrder.getStartGISY())) {
            latLngStart = new LatLng(Double.valueOf(carOrder.getStartGISY()), Double.valueOf(carOrder.getStartGISX()));
        }

        String startAdress = carOrder.getStartAddress();

        if (carOrder.getEndGISX() != null && carOrder.getEndGISY() != null
                && !"null".equals(carOrder.getEndGISX()) && !"null".equals(carOrder.getEndGISY())
                && !"".equals(carOrder.getEndGISX()) && !"".equals(carOrder.getEndGISY())) {
            latLngEnd = new LatLng(Double.valueOf(carOrder.getEndGISY()), Double.valueOf(carOrder.getEndGISX()));
        }
        // Built from lat_ and long_, so it is 0,0 if no position has been found yet.
        latLngpoint = new LatLng(lat_, long_);
        String endAdress = carOrder.getEndAddress();

        if (latLngEnd != null) {
            // 必須要能取得此訂單的座標，才移動地圖
            mDestLatLng = latLngEnd;
            mMap.addMarker(new MarkerOptions().position(latLngEnd).title(endAdress).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_git_red)));
            if (latLngStart != null && mapDSR.get(9).getIsShow() == 1) {
                mMap.addMarker(new MarkerOptions().position(latLngStart).title(startAdress).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_git_blue)));
            }

            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLngpoint));
        }

        // Permission is requested only when both fine and coarse location are denied. With either
        // one granted, the my-location layer is turned on and the camera zooms to level 15.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            PermissionUtils.requestPermissionFineLocation(this, "貼心提醒", "為了您的安全著想 行車時請勿使用手機");
        } else {
            mMap.setMyLocationEnabled(true);
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            // Replaces the map's own my-location handling, since returning true stops its default
            // recentring. With the sheet collapsed the camera centres on the device. When the
            // sheet is expanded, the target moves down by mapHeight / 2 - poitPlus: with a 1200 px
            // map and poitPlus 300, the target sits 300 px below the device, so the device shows
            // at y = 300, the middle of the 600 px left above the sheet.
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {

                    requestLocation();

                    Point screenPosition = mMap.getProjection().toScreenLocation(new LatLng(lat_, long_));

                    // keep the position visible above the expanded bottom sheet
                    if (poitPlus == 0) {
                        screenPosition.set(screenPosition.x, screenPosition.y);
                    } else {
                        screenPosition.set(screenPosition.x, screenPosition.y + (mapHeight / 2) - ((int) poitPlus));
                    }

                    final LatLng target = mMap.getProjection().fromScreenLocation(screenPosition);
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(target));
                    return true;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The device back key reports a status change too, so the caller reloads its lists.
        setResult(Activity.RESULT_OK, new Intent(this, DispathActivity.class).putExtra("isChangeStatus", isChangeStatus));
        super.onBackPressed();
        finish();
        // Passing zero for both resources turns off the exit animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Click handler for the back control. It sets a result with the no-animation flag and then
     * runs the back-key path, which sets a result again with the same isChangeStatus.
     */
    public void onBackMap(View view) {

        Intent dispathActivity = new Intent(this, DispathActivity.class);
        dispathActivity.putExtra("isChangeStatus", isChangeStatus);
        setResult(Activity.RESULT_OK, dispathActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        onBackPressed();
    }

    /**
     * Each menu item loads a script URL into MainActivity's shared WebView and closes this screen
     * once that page has loaded; ids outside 1 to 8 do nothing. The Handler created here is used
     * for the delayed close.
     */
    @Override
    public void onMasterItemClicked(int id) {
        Handler handler = new Handler();
        switch (id) {
            case 1://首頁

                finishAndHideProgress(handler, "javascript:LeftMenu.gotoIndex();");

                break;

            case 2:
                finishAndHideProgress(handler, "javascript:webView_connect.PhysiologicalTest(1);");
                // Item 2 finishes at once, unlike the other items, which finish once the page has
                // loaded. The caller is told, so it closes too and the page shows.
                setResult(Activity.RESULT_OK, new Intent(this, DispathActivity.class).putExtra("isClickMenu", true));
                finish();
                overridePendingTransition(0, 0);

                break;

            case 3://聯繫人
                finishAndHideProgress(handler, "javascript:LeftMenu.gotoContact();");

                break;
            case 4:

                finishAndHideProgress(handler, "javascript:LeftMenu.gotoAnnouncement();");

                break;
            case 5://設定

                finishAndHideProgress(handler, "javascript:LeftMenu.gotoSetting();");

                break;
            case 6:
                finishAndHideProgress(handler, "javascript:LeftMenu.gotoRegister();");
                break;
            case 7://客服訊息
                finishAndHideProgress(handler, "javascript:LeftMenu.gotoCSCMessage();");
                break;
            case 8://登出

                finishAndHideProgress(handler, "javascript:LeftMenu.signout();");

                break;
        }

    }

    /**
     * Shows progress, installs a new WebViewClient on the shared WebView, clears the view and
     * loads url. When a page finishes with progress at 90 or more, the close is posted 100 ms
     * later with a result flagged isClickMenu, and the progress is hidden. The client replaces
     * whatever client that WebView had before.
     */
    public void finishAndHideProgress(Handler handler, String url) {
        showProgress();

        MainActivity.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                System.out.println("#$#$#$#$#$#$#$#$#$#Map Page@loading page:" + MainActivity.webView.getProgress() + "%");
                // Finishes below 90 are ignored, so the screen stays open until the load is nearly
                // complete.
                if (MainActivity.webView.getProgress() >= 90) {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent dispathActivity = new Intent(MapActivity.this, DispathActivity.class);
                            dispathActivity.putExtra("isClickMenu", true);
                            setResult(Activity.RESULT_OK, dispathActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            finish();
                            overridePendingTransition(0, 0);
                            hideProgress();
                        }
                    }, 100);

                }

            }
        });
        MainActivity.webView.clearView();
        MainActivity.webView.loadUrl(url);
    }

    /**
     * The dialog is built once and reused, so onActivityResult can hand the camera image to the
     * same instance. Coordinates are passed latitude first, then longitude, each multiplied by a
     * million and truncated to int.
     */
    public void showDispathAbnormalDialog(View view) {
        if (dispathAbnormalDialog == null) {
            dispathAbnormalDialog = new DispathAbnormalDialog(this, this, null, this);
        }
        dispathAbnormalDialog.showDialog(driverID + "", carOrder.getCarOrderID(), carOrder.getIsAbnormal(), statusFinish, (int) (lat_ * 1E6), (int) (long_ * 1E6));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful REQUEST_CAMERA result is handled. The image is the Bitmap under
        // "data", and it is dropped if the dialog was never created.
        if (resultCode == RESULT_OK && requestCode == DispathAbnormalDialog.REQUEST_CAMERA) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                if (dispathAbnormalDialog != null) {

                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    dispathAbnormalDialog.setImageSelected(imageBitmap);
                }
            }
        }

    }


    /**
     * Marks the order as changed and closes at once, returning isChangeStatus 1 without animation.
     */
    public void setIsChangeStatus() {
        System.out.println("######################################setIsChangeStatus");
        isChangeStatus = 1;

        Intent dispathActivity = new Intent(this, DispathActivity.class);
        dispathActivity.putExtra("isChangeStatus", isChangeStatus);
        setResult(Activity.RESULT_OK, dispathActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        finish();
        overridePendingTransition(0, 0);

    }

    /**
     * Opens the Google Maps app with a route from the device position to the order's end point,
     * each given as latitude,longitude; the destination is EndGISY,EndGISX. A fresh
     * requestLocation runs first so the start is current; for example, lat_ 25.0 and long_ 121.5
     * give saddr=25.0,121.5.
     */
    public void navigationGoogleMap(View view){

        requestLocation();

        String saddr = "saddr="+lat_+","+long_;
        String daddr = "daddr="+carOrder.getEndGISY()+","+carOrder.getEndGISX();
        String navigationStr = "http://maps.google.com/maps?"+saddr+"&"+daddr;
        Uri navigationUri = Uri.parse(navigationStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, navigationUri);
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);

    }

}
