/*
 * Drives a blood-pressure reading from a BLE wristband for BloodPressureActivity. Construction
 * checks location permission and Bluetooth, registers a state listener and builds a scan dialog.
 * showData() then either scans, listing devices whose names contain one of three markers, or, when
 * already linked, starts measuring at once. Picking a device connects to it, and once
 * notifications are on the chain runs checkConn() for the password step, then checkHEART() for
 * heart rate, then checkBP() for pressure, with each stage starting the next from its callback.
 * Results gather in bloodInfo, the progress bar is split 0–50 for heart and 50–100 for pressure,
 * and checkStatus and checkSCount are shared by both measuring stages.
 */
package com.belmevex.workhour.activities.bloodpressure;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belmevex.workhour.R;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.evmero.protocol.VPOperateManager;
import com.evmero.protocol.listener.base.IABleConnectStatusListener;
import com.evmero.protocol.listener.base.IABluetoothStateListener;
import com.evmero.protocol.listener.base.IBleWriteResponse;
import com.evmero.protocol.listener.base.IConnectResponse;
import com.evmero.protocol.listener.base.INotifyResponse;
import com.evmero.protocol.listener.data.IBPDetectDataListener;
import com.evmero.protocol.listener.data.ICustomSettingDataListener;
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener;
import com.evmero.protocol.listener.data.IHeartDataListener;
import com.evmero.protocol.listener.data.IPwdDataListener;
import com.evmero.protocol.listener.data.ISocialMsgDataListener;
import com.evmero.protocol.model.datas.BpData;
import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.model.datas.HeartData;
import com.evmero.protocol.model.datas.PwdData;
import com.evmero.protocol.model.enums.EBPDetectModel;
import com.evmero.protocol.model.settings.CustomSettingData;
import com.evmero.protocol.util.VPLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class VPOperateManagerLib
{

    /**
     * Request code passed to requestPermissions when asking for coarse location.
     */
    static final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 85;
    /**
     * Request code for the enable-Bluetooth intent started by checkBLE().
     */
    private final int REQUEST_CODE = 1;
    private static final int REQUEST_ENABLE_BLUETOOTH = 1001;
    /**
     * 适配器，用于显示搜索到的设备
     */
    private ShowBLEAdapter mViewAdapter;

    /**
     * Filled by initBLE() only when no runtime grant is needed or it is already held. The scanner
     * is fetched only on API 21 and up, and stays null otherwise.
     */
    private BluetoothManager mBManager;
    private BluetoothAdapter mBAdapter;
    private BluetoothLeScanner mBScanner;
    private ListView lv;
    private ProgressBar pbar;
    private TextView tv_hint;
    /**
     * 用于存储搜索到的设备列表
     */
    List<SearchResult> mListData = new ArrayList<>();
    /**
     * Addresses of listed devices, kept in the same order as mListData. Used to skip repeat
     * sightings and to decide whether the hint says no device was found.
     */
    List<String> mListAddress = new ArrayList<>();
    VPOperateManager mVpoperateManager;
    private AlertDialog scanDialog;

    /**
     * A scanned device is listed only if its name contains one of these three substrings. The test
     * uses indexOf, so it is case-sensitive.
     */
    String strBloodPressureName = "TF4";
    String strBloodPressureName2 = "BP";
    String strBloodPressureName3 = "BL";

    /**
     * checkSCount is a counter shared by checkHEART() and checkBP(): the heart stage adds 3 per
     * callback, and the pressure stage stores the last progress value. checkStatus turns false
     * once a stage aborts, so a later normal callback does not start the next stage.
     */
    int checkSCount = 0;
    boolean checkStatus = true;

    /**
     * Posts to the UI thread so it can be called from BLE callbacks. With show false nothing is
     * shown; those calls only trace progress.
     */
    void ShowToast(boolean show, final String msg) {
        if (show == true)
            BPActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(BPActivity, msg, Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Activity that owns the UI thread, the dialogs and the run/link state; every callback reaches
     * the screen through it.
     */
    BloodPressureActivity BPActivity;

    /**
     * The constructor ends by calling onStart(), so the scan dialog and its views exist before
     * showData() touches pbar or scanDialog.
     */
    public VPOperateManagerLib(BloodPressureActivity activity) {
        BPActivity = activity;
        mVpoperateManager = VPOperateManager.getMangerInstance(activity);
        VPLogger.setDebug(true);//Logger 打开
        onStart();
    }


    void onStart() {
        // The dialog is built even when permission is still pending, because initScanDialog() does
        // not depend on initBLE() having run.
        checkPermission();
        registerBluetoothStateListener();
        initScanDialog();
    }

    private void checkPermission() {

        // Up to API 22 location is granted at install time, so BLE setup proceeds at once. Later
        // versions need the runtime grant first, and when it is missing only a request is made
        // here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            initBLE();
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(BPActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                initBLE();
            } else if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                requestPermission();
            }
        }
    }

    private void initBLE() {
        // If the service lookup yields null, the adapter and scanner stay null, but checkBLE()
        // still runs.
        mBManager = (BluetoothManager) BPActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBManager != null)
            mBAdapter = mBManager.getAdapter();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mBAdapter != null)
            mBScanner = mBAdapter.getBluetoothLeScanner();
        checkBLE();
    }

    private boolean checkBLE() {
        // When Bluetooth is off, the system enable prompt is launched and false is returned.
        // showData() then clears the run flag, so the user retries after turning Bluetooth on.
        if (!BluetoothUtils.isBluetoothEnabled()) {
            Intent bleEnable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            BPActivity.startActivityForResult(bleEnable, REQUEST_CODE);
            return false;
        } else return true;
    }
    private void requestPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(BPActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // A request is made only when the system says no rationale is needed. When a rationale
        // should be shown, nothing is requested and nothing is displayed.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(BPActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(BPActivity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_BLUETOOTH);
            }
        }
    }

    //蓝牙状态监听
    private final IABluetoothStateListener mBluetoothStateListener = new IABluetoothStateListener() {

        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
        }

    };

    /**
     * 注册蓝牙状态变化情况
     */
    private void registerBluetoothStateListener() {
        // The registered listener has an empty body, so state changes are received but trigger no
        // action.
        mVpoperateManager.registerBluetoothStateListener(mBluetoothStateListener);
    }

    /**
     * 初始化设备搜索提示框
     */
    private void initScanDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(BPActivity);
        dialog.setTitle(BPActivity.getString(R.string.bp_connmsg));
        View dview = BPActivity.getLayoutInflater().inflate(R.layout.device_list, null);
        //放入用于存储搜索到的设备的集合
        mListData = new ArrayList<SearchResult>();
        lv = (ListView) dview.findViewById(R.id.device_list);
        tv_hint = (TextView) dview.findViewById(R.id.tv);
        pbar = (ProgressBar) dview.findViewById(R.id.pbar);
        //放入显示搜索到设备的适配器
        mViewAdapter = new ShowBLEAdapter(BPActivity, mListData);
        lv.setAdapter(mViewAdapter);
        dialog.setView(dview);
        dialog.setPositiveButton(BPActivity.getString(R.string.refind), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Field field;
                try {
                    // Dialog keeps its open flag in the private mShowing field of its superclass.
                    // Setting it false before the button's automatic dismiss makes that dismiss do
                    // nothing, so the dialog stays open while a new scan runs. A failed lookup is
                    // only printed, and the dialog then closes as usual.
                    field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    //   将mShowing变量设为false，表示对话框已关闭
                    field.set(dialog, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_hint.setVisibility(View.GONE);
                pbar.setVisibility(View.VISIBLE);
                //开启搜索
                scanDevice();
            }
        });
        //dialog设置取消按钮
        dialog.setNegativeButton(BPActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //停止搜索
                stopScan();
                System.out.println(BPActivity.getString(R.string.cancelfind));
                Field field;
                try {
                    // Cancelling clears the activity's run flag and restores mShowing to true,
                    // undoing any false set by a rescan, so the cancel() below really closes the
                    // dialog.
                    BPActivity.SetRun(false);
                    field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    //   将mShowing变量设为true，使对话框可以被关闭
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanDialog.cancel();
            }
        });
        scanDialog = dialog.create();
        //设置设备列表的点击事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // address stays empty if the lookup throws; the activity then stores a lone hyphen
                // and connectDevice receives an empty string.
                String address = "";
                stopScan();
                try {
                    //获取目标的MAC地址
                    address = mListData.get(position).getAddress();
                    Field field;
                    // mShowing is forced back to true so the dismiss and cancel below close the
                    // dialog even after a rescan set it false.
                    field = scanDialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(scanDialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BPActivity.mac_address = "-" + address;
                // Marking the activity as linked before connecting means a later showData() skips
                // scanning. The connect and disconnect callbacks set the flag back to false on
                // failure.
                BPActivity.setLink(true);
                scanDialog.dismiss();
                scanDialog.cancel();
                //连接设备
                connectDevice(address);
            }
        });
    }

    /**
     * 开启BLE设备的扫描
     *
     * @return 蓝牙未打开时返回true
     */
    boolean scanDevice() {

        // Both lists are cleared in place, and the adapter is refreshed so stale rows vanish
        // before new results arrive. The return value is true only when Bluetooth is off, in which
        // case no scan starts; the positive button ignores it.
        if (!mListAddress.isEmpty())
            mListAddress.clear();
        if (!mListData.isEmpty()) {
            mListData.clear();
            mViewAdapter.notifyDataSetChanged();
        }
        //开启搜索(Start looking for updates);
        if (BluetoothUtils.isBluetoothEnabled() == false) {
            ShowToast(true,BPActivity.getString(R.string.bluetooth_noopen));
            return true;
        }
        mVpoperateManager.startScanDevice(mSearchResponse);
        return false;
    }

    /**
     * Tells the scanner to stop, then updates the hint and progress bar.
     */
    void stopScan() {
        // Reached both from user actions and from the search callbacks, so it can run more than
        // once per scan. The not-found hint appears only when no matching address was collected.
        mVpoperateManager.stopScanDevice();
        //搜索结束后更新提示
        if (mListAddress.size() <= 0) {
            tv_hint.setText(BPActivity.getString(R.string.Device_not_found));
            tv_hint.setVisibility(View.VISIBLE);
        } else {
            tv_hint.setVisibility(View.GONE);
        }

        pbar.setVisibility(View.GONE);
    }

    /**
     * 搜索设备的返回的结果
     */
    private final SearchResponse mSearchResponse = new SearchResponse() {

        @Override
        public void onSearchStarted() {

            ShowToast(false,"onSearchStarted");
        }

        @Override
        public void onDeviceFounded(final SearchResult device) {
            // Filtering and list changes run on the UI thread because they touch the adapter and
            // the hint view.
            BPActivity.runOnUiThread(new Runnable() {
                //搜索到设备返回的结果(the results returned at the time of the return equipment information)

                @Override
                public void run() {
                    // Null devices and null names are dropped before the substring test, so
                    // indexOf never sees null.
                    if (device != null && device.getName() != null && (device.getName().indexOf(strBloodPressureName) >= 0 || device.getName().indexOf(strBloodPressureName2) >= 0 || device.getName().indexOf(strBloodPressureName3) >= 0)) {
                        if (tv_hint.getVisibility() == View.VISIBLE) {
                            tv_hint.setVisibility(View.GONE);
                        }
                        // Repeat sightings of an address are ignored, which keeps mListData and
                        // mListAddress aligned index by index; the item click relies on that
                        // alignment.
                        if (!mListAddress.contains(device.getAddress())) {
                            mListData.add(device);
                            mListAddress.add(device.getAddress());
                            mViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        @Override
        public void onSearchStopped() {
            // Both stop and cancel end in stopScan(), which also tells the manager to stop
            // scanning again.
            stopScan();

            ShowToast(false,"onSearchStopped");
        }

        @Override
        public void onSearchCanceled() {

            stopScan();
            ShowToast(false,"onSearchCanceled");
        }
    };


    private void connectDevice(String mac) {
        // The address is saved first because checkConn() later registers its own status listener
        // for it.
        bloodInfo.address = mac;
        // mBleConnectStatusListener has an empty body; disconnects are handled by the listener
        // added in checkConn().
        mVpoperateManager.registerConnectStatusListener(mac, mBleConnectStatusListener);
        mVpoperateManager.connectDevice(mac,
                //连接状态回调(connected state)
                new IConnectResponse() {
                    @Override
                    public void connectState(int code, BleGattProfile profile, boolean isoadModel) {
                        // A connection failure stops the run and unlinks the activity, so the
                        // next showData() scans again.
                        if (code == 0) {// 0连接成功(Connected successfully)；不为0连接失败(Otherwise connection failure)
                            ShowToast(true,BPActivity.getString(R.string.bluetooth_conn_success) + "\n" + mac);
                        } else {
                            ShowToast(true,BPActivity.getString(R.string.bluetooth_conn_failed));
                            BPActivity.runStop(null);
                            BPActivity.setLink(false);
                        }
                    }
                },
                //notify状态回调(notify state)
                new INotifyResponse() {
                    @Override
                    public void notifyState(int state) {
                        // Only a successful notify setup moves on to checkConn(). On failure the
                        // chain stops with no visible message.
                        if (state == 0) {// 0为开启成功；不为0开启失败(0 to start success; Otherwise start failure)
                            ShowToast(false,"notifyStateOK");
                                                checkConn();
                        } else
                            ShowToast(false,"notifyStateNO");
                    }
                }
        );
    }

    void checkConn() {
        // A disconnect after linking stops the run and clears the link flag, so the next
        // showData() scans again.
        VPOperateManager.getMangerInstance(BPActivity).registerConnectStatusListener(bloodInfo.address, new IABleConnectStatusListener() {
            @Override
            public void onConnectStatusChanged(String mac, int status) {

                if (status == 32) {// 32为连接断开(disconnected)
                    ShowToast(true,BPActivity.getString(R.string.conn_failed));
                    BPActivity.runStop(null);
                    BPActivity.setLink(false);
                }
            }
        });
        // The password result is not inspected: any pwd callback starts the heart measurement. The
        // other three listeners are required by the call but ignore their data.
        VPOperateManager.getMangerInstance(BPActivity).confirmDevicePwd(writeResponse,

                new IPwdDataListener() {
                    @Override
                    public void onPwdDataChange(PwdData pwdData) {

                        checkHEART();
                    }
                }, new IDeviceFuctionDataListener() {
                    @Override
                    public void onFunctionSupportDataChange(FunctionDeviceSupportData functionDeviceSupportData) {


                    }
                }, new ISocialMsgDataListener() {
                    @Override
                    public void onSocialMsgSupportDataChange(FunctionSocailMsgData socailMsgData) {

                    }
                }, new ICustomSettingDataListener() {
                    @Override
                    public void OnSettingDataChange(CustomSettingData customSettingData) {

                    }
                },
                "0000",
                false
        );
    }
    /**
     * Collects the MAC, the heart rate and both pressures across the stages. checkBP() hands it to
     * SendBloodInsert once a valid reading arrives.
     */
    BloodInfo bloodInfo = new BloodInfo();

    void checkHEART() {
        //开启测量(start measuring)
        checkSCount=0;
        // Resetting both shared fields lets a new measurement start after an earlier one aborted.
        checkStatus = true;
BPActivity.progressBarRunStart();
        VPOperateManager.getMangerInstance(BPActivity).startDetectHeart(writeResponse,
                new IHeartDataListener() {
                    @Override
                    public void onDataChange(HeartData heartData) {

                        // Heart progress fills the first half of the bar. checkSCount goes 0, 3, 6
                        // and so on, and is shown only while it is at most 50, so 48 is the last
                        // value drawn; a normal reading jumps the bar to 50.
                        if (checkSCount <= 50)
                            BPActivity.progressBarRun(checkSCount);

                        switch (heartData.getHeartStatus()) {
                            case STATE_HEART_BUSY:

                                ShowToast(true,BPActivity.getString(R.string.bracelet_busy));
                                // Clearing checkStatus and stopping detection keeps a later normal
                                // callback from starting the pressure stage.
                                checkStatus = false;
                                VPOperateManager.getMangerInstance(BPActivity).stopDetectHeart(writeResponse);
                                BPActivity.runStop(false);
                                //手环正在检测其他数据，请稍后再试
                                break;
                            case STATE_HEART_WEAR_ERROR:

                                ShowToast(true,BPActivity.getString(R.string.bracelet_nofind));
                                checkStatus = false;
                                VPOperateManager.getMangerInstance(BPActivity).stopDetectHeart(writeResponse);
                                BPActivity.runStop(false);
                                //手环未佩戴，测量无反应
                                break;
                            case STATE_HEART_NORMAL:
                                BPActivity.progressBarRun(50);
                                ShowToast(false,"HEART:" + heartData.getData());
                                VPOperateManager.getMangerInstance(BPActivity).stopDetectHeart(writeResponse);
                                bloodInfo.Hearrate = heartData.getData();
                                // The early return skips the counter step, since checkBP() resets
                                // checkSCount anyway.
                                if (checkStatus) {
                                    checkBP();
                                    return;
                                }
                                break;
                        }
                        // Reached for every status except a normal reading that moved on to blood
                        // pressure.
                        checkSCount += 3;
                    }
                }
        );

    }

    void checkBP() {
        //开启测量(start measuring)
        checkSCount=0;
        // From here on, checkSCount holds the last pressure progress value instead of a step
        // count.
        checkStatus = true;
        VPOperateManager.getMangerInstance(BPActivity).startDetectBP(writeResponse,

                new IBPDetectDataListener() {
                    @Override
                    public void onDataChange(BpData bpData) {
                        switch (bpData.getStatus()) {
                            case STATE_BP_BUSY:


                                ShowToast(true,BPActivity.getString(R.string.bracelet_busy));
                                checkStatus = false;
                                VPOperateManager.getMangerInstance(BPActivity).stopDetectBP(writeResponse, EBPDetectModel.DETECT_MODEL_PUBLIC);
                                BPActivity.runStop(false);
                                //手环正在检测其他数据，请稍后再试
                                break;
                            case STATE_BP_NORMAL:
                                // A progress value lower than the last one, for example 40
                                // followed by 10, is taken to mean the band is not worn, and the
                                // measurement stops.
                                if (checkSCount > bpData.getProgress()) {

                                    ShowToast(true,BPActivity.getString(R.string.bracelet_nofind));
                                    checkStatus = false;
                                    VPOperateManager.getMangerInstance(BPActivity).stopDetectBP(writeResponse, EBPDetectModel.DETECT_MODEL_PUBLIC);
                                    BPActivity.runStop(false);
                                    //手环未佩戴，测量无反应
                                    break;
                                }
                                if (checkStatus) {
                                    checkSCount=bpData.getProgress();
                                    // Pressure fills the second half of the bar: progress 40 shows
                                    // 70, and 100 shows 100.
                                    BPActivity.progressBarRun(checkSCount/2+50);

                                    if (bpData.getProgress() == 100) {
                                        // At 100 the reading is accepted only when low is above 20
                                        // and high is above 30. For example, 80/120 is stored and
                                        // sent, while 15/120 is reported as abnormal.
                                        if (bpData.getLowPressure() > 20 && bpData.getHighPressure() > 30) {
                                            VPOperateManager.getMangerInstance(BPActivity).stopDetectBP(writeResponse, EBPDetectModel.DETECT_MODEL_PUBLIC);
                                            bloodInfo.LBloodPressure=bpData.getLowPressure();
                                            bloodInfo.HBloodPressure = bpData.getHighPressure();
                                            BPActivity.SendBloodInsert(bloodInfo);
                                        } else {

                                            ShowToast(true,BPActivity.getString(R.string.bracelet_error));
                                            checkStatus = false;
                                            VPOperateManager.getMangerInstance(BPActivity).stopDetectBP(writeResponse, EBPDetectModel.DETECT_MODEL_PUBLIC);
                                            BPActivity.runStop(false);
                                            //测量结果异常
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
                , EBPDetectModel.DETECT_MODEL_PUBLIC);
    }

    /**
     * Shared by every command sent here. It only traces the result code, so write failures do not
     * change the flow.
     */
    class WriteResponse implements IBleWriteResponse {
        @Override
        public void onResponse(int code) {
            ShowToast(false,"code:" + code);
        }
    }
    /**
     * 发出命令控制硬件的执行回调(Send a command to control hardware execution callbacks)
     */
    WriteResponse writeResponse = new WriteResponse();


    /**
     * If already linked, the heart measurement starts right away. Otherwise the scan dialog opens,
     * but only when Bluetooth is on; when it is off, checkBLE() has already asked for it and the
     * run is cleared so the next tap can start again.
     */
    public void showData() {
        if (BPActivity.getLink()) {
            checkHEART();
        } else {

            if(checkBLE()) {
                pbar.setVisibility(View.VISIBLE);
                scanDialog.show();
                scanDevice();
            } else BPActivity.SetRun(false);
        }
    }

    public void setDisConn() {
        // Only sends the disconnect command; the activity's link flag is not changed here.
        VPOperateManager.getMangerInstance(BPActivity).disconnectWatch(writeResponse);
    }

    public void Conn() {
    }

    //连接状态监听
    private final IABleConnectStatusListener mBleConnectStatusListener = new IABleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
        }
    };

}
