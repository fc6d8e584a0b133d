// Stand-in for the band SDK's VPOperateManager (com.evmero.protocol), the SDK's façade, which is not in the
// tree and cannot be had. It holds only the members VPOperateManagerLib calls and plays ONE blood-pressure
// band, named BAND_NAME ("BP-Band") at BAND_MAC, password "0000". Times are after the call:
//  - startScanDevice: onSearchStarted at once, onDeviceFounded(band) at 0.5 s, onSearchStopped at 3 s.
//    With the phone's Bluetooth off (BluetoothUtils) only onSearchCanceled. stopScanDevice cancels the
//    pending scan reports.
//  - connectDevice(BAND_MAC): connectState(0, ..) and status 16 to the status listeners at 0.3 s, then
//    notifyState(0) at 0.5 s. Any other MAC, or the phone's Bluetooth off: connectState(-1, null, false)
//    at 0.3 s.
//  - confirmDevicePwd("0000"): onPwdDataChange at 0.2 s; the band's two function-support frames go to
//    FunctionSupportHandler at 0.3 s and 0.4 s, the social-message data at 0.5 s, and at 0.6 s
//    CustomSettingHandler writes its read order through the BluetoothClient; the band answers it 0.1 s
//    later with a 0xB8 read reply, which goes to CustomSettingHandler (listener, DataCacheManager).
//    The band keeps the 24-hour flag it is given. Another password: the write response gets -1, no data.
//  - startDetectHeart: a report every 0.4 s: 4 x STATE_HEART_DETECT (value 0), then STATE_HEART_NORMAL with
//    bandHeartRate every tick until stopDetectHeart. Busy at the start: one STATE_HEART_BUSY report at 0.4 s.
//    Not worn at a tick: STATE_HEART_WEAR_ERROR and the detection ends.
//  - startDetectBP: a STATE_BP_NORMAL report every 0.5 s with progress 10, 20 .. 100; the one at 100 carries
//    bandHighPressure/bandLowPressure and ends the detection. Busy at the start: one STATE_BP_BUSY report at
//    0.5 s. Not worn at a tick: progress falls back to 0 (which the app reads as "not worn") and it ends.
//  - stopDetectHeart/stopDetectBP cancel the pending reports. disconnectWatch drops the link and at 0.1 s
//    gives status 32 to every status listener registered for the band's MAC.
// Every callback comes on the main thread from a main-looper Handler, so a Robolectric test moves it on
// with shadowOf(getMainLooper()).idleFor(...). The band's state is static, so a test may set it before or
// during a run: bandBusy, bandWorn, bandHeartRate, bandHighPressure, bandLowPressure; resetBand() restores
// the defaults. Write results are 0 (done) or -1 (no link). The app passes the SDK's IBleWriteResponse;
// the handlers take BluetoothKit's BleWriteResponse, so it is adapted here.
package com.evmero.protocol;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.evmero.protocol.command.CustomSettingHandler;
import com.evmero.protocol.command.FunctionSupportHandler;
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
import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.model.datas.HeartData;
import com.evmero.protocol.model.datas.PwdData;
import com.evmero.protocol.model.enums.EBPDetectModel;
import com.evmero.protocol.model.enums.EBPStatus;
import com.evmero.protocol.model.enums.EHeartStatus;
import com.evmero.protocol.order.BleOrder;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VPOperateManager {

    public static final String BAND_NAME = "BP-Band";
    public static final String BAND_MAC = "D4:3B:04:A1:5C:7E";
    static final String BAND_PASSWORD = "0000";

    public static final int STATUS_CONNECTED = 16;
    public static final int STATUS_DISCONNECTED = 32;

    static final long SCAN_FOUND_MS = 500;
    static final long SCAN_STOP_MS = 3000;
    static final long CONNECT_MS = 300;
    static final long NOTIFY_MS = 500;
    static final long PWD_MS = 200;
    static final long FRAME_GAP_MS = 100;
    static final long HEART_TICK_MS = 400;
    static final int HEART_DETECT_TICKS = 4;
    static final long BP_TICK_MS = 500;
    static final int BP_STEP = 10;
    static final long DISCONNECT_MS = 100;

    /** The band is measuring something else: the next heart or BP detection reports busy. */
    public static volatile boolean bandBusy = false;
    /** The band sits on a wrist; read at every heart and BP tick. */
    public static volatile boolean bandWorn = true;
    public static volatile int bandHeartRate = 72;
    public static volatile int bandHighPressure = 118;
    public static volatile int bandLowPressure = 78;

    public static void resetBand() {
        bandBusy = false;
        bandWorn = true;
        bandHeartRate = 72;
        bandHighPressure = 118;
        bandLowPressure = 78;
    }

    /**
     * The band's function-support frames. Byte 19 numbers the frame (1 = first layout, 2 = second);
     * the handler does not read byte 0, whose opcode the tree does not give. First: BP, drink,
     * long-sit, heart warning, night turn-wrist and screen light supported, 64-byte messages, AI
     * heart (0 = supported). Second: countdown supported, 64-byte contact messages, one watch face.
     */
    private static final byte[] FUNCTION_FRAME_1 = {0x00, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x40,
            0x01, 0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01};
    private static final byte[] FUNCTION_FRAME_2 = {0x00, 0x01, 0x00, 0x40, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x02};

    private static final Object SCAN = new Object();
    private static final Object CONNECT = new Object();
    private static final Object PWD = new Object();
    private static final Object HEART = new Object();
    private static final Object BP = new Object();

    private static VPOperateManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BluetoothClient mClient;
    private final FunctionSupportHandler mFunctionSupportHandler = new FunctionSupportHandler();
    private final CustomSettingHandler mCustomSettingHandler = new CustomSettingHandler();
    private final List<IABluetoothStateListener> mBluetoothStateListeners = new ArrayList<>();
    private final Map<String, List<IABleConnectStatusListener>> mConnectStatusListeners = new HashMap<>();
    private ICustomSettingDataListener mCustomSettingListener;
    private boolean mConnected;

    /**
     * The band's custom settings, bytes 2 to 15 of its 0xB8 reply: metric, 24 h, auto heart open,
     * auto BP closed, then the ten feature bytes (0 unsupported, 1 open, 2 closed).
     */
    private final byte[] mBandSettings = {0x01, 0x01, 0x01, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00,
            0x01, 0x00};

    private VPOperateManager(Context context) {
        mContext = context;
        mFunctionSupportHandler.mContext = context;
        mCustomSettingHandler.mContext = context;
        mClient = new BluetoothClient((mac, service, character, value) -> onBandWrite(mac, value));
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    for (IABluetoothStateListener listener : new ArrayList<>(mBluetoothStateListeners)) {
                        listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                    }
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * One manager per application.
     */
    public static synchronized VPOperateManager getMangerInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new VPOperateManager(app);
        }
        return sInstance;
    }

    public void registerBluetoothStateListener(IABluetoothStateListener listener) {
        mBluetoothStateListeners.add(listener);
    }

    public void startScanDevice(final SearchResponse response) {
        mHandler.removeCallbacksAndMessages(SCAN);
        if (!BluetoothUtils.isBluetoothEnabled()) {
            post(SCAN, 0, response::onSearchCanceled);
            return;
        }
        post(SCAN, 0, response::onSearchStarted);
        post(SCAN, SCAN_FOUND_MS, () -> response.onDeviceFounded(new SearchResult(BAND_NAME, BAND_MAC)));
        post(SCAN, SCAN_STOP_MS, response::onSearchStopped);
    }

    public void stopScanDevice() {
        mHandler.removeCallbacksAndMessages(SCAN);
    }

    public void registerConnectStatusListener(String mac, IABleConnectStatusListener listener) {
        List<IABleConnectStatusListener> listeners = mConnectStatusListeners.get(mac);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mConnectStatusListeners.put(mac, listeners);
        }
        listeners.add(listener);
    }

    public void connectDevice(final String mac, final IConnectResponse connectResponse, final INotifyResponse notifyResponse) {
        if (!BAND_MAC.equals(mac) || !BluetoothUtils.isBluetoothEnabled()) {
            post(CONNECT, CONNECT_MS, () -> connectResponse.connectState(-1, null, false));
            return;
        }
        post(CONNECT, CONNECT_MS, () -> {
            mConnected = true;
            connectResponse.connectState(0, new BleGattProfile(), false);
            notifyConnectStatus(STATUS_CONNECTED);
        });
        post(CONNECT, NOTIFY_MS, () -> notifyResponse.notifyState(mConnected ? 0 : -1));
    }

    public void confirmDevicePwd(final IBleWriteResponse writeResponse, final IPwdDataListener pwdListener,
                                 final IDeviceFuctionDataListener functionListener, final ISocialMsgDataListener socialListener,
                                 ICustomSettingDataListener customSettingListener, String pwd, boolean is24Hour) {
        if (!mConnected || !BAND_PASSWORD.equals(pwd)) {
            respond(writeResponse, -1);
            return;
        }
        respond(writeResponse, 0);
        mBandSettings[1] = is24Hour ? (byte) 0x01 : (byte) 0x02;
        mCustomSettingListener = customSettingListener;
        post(PWD, PWD_MS, () -> pwdListener.onPwdDataChange(new PwdData()));
        post(PWD, PWD_MS + FRAME_GAP_MS, () -> mFunctionSupportHandler.handleResponse(FUNCTION_FRAME_1.clone(), functionListener));
        post(PWD, PWD_MS + 2 * FRAME_GAP_MS, () -> mFunctionSupportHandler.handleResponse(FUNCTION_FRAME_2.clone(), functionListener));
        post(PWD, PWD_MS + 3 * FRAME_GAP_MS, () -> socialListener.onSocialMsgSupportDataChange(new FunctionSocailMsgData()));
        post(PWD, PWD_MS + 4 * FRAME_GAP_MS, () -> mCustomSettingHandler.readCustomSetting(mClient, BAND_MAC, adapt(writeResponse)));
    }

    public void startDetectHeart(IBleWriteResponse writeResponse, final IHeartDataListener listener) {
        mHandler.removeCallbacksAndMessages(HEART);
        if (!mConnected) {
            respond(writeResponse, -1);
            return;
        }
        respond(writeResponse, 0);
        if (bandBusy) {
            post(HEART, HEART_TICK_MS, () -> listener.onDataChange(heartData(EHeartStatus.STATE_HEART_BUSY, 0)));
            return;
        }
        heartTick(listener, 1);
    }

    private void heartTick(final IHeartDataListener listener, final int tick) {
        post(HEART, HEART_TICK_MS, () -> {
            if (!bandWorn) {
                listener.onDataChange(heartData(EHeartStatus.STATE_HEART_WEAR_ERROR, 0));
                return;
            }
            // The next tick is queued before the listener runs, so a stop from inside it cancels it.
            heartTick(listener, tick + 1);
            if (tick <= HEART_DETECT_TICKS) {
                listener.onDataChange(heartData(EHeartStatus.STATE_HEART_DETECT, 0));
            } else {
                listener.onDataChange(heartData(EHeartStatus.STATE_HEART_NORMAL, bandHeartRate));
            }
        });
    }

    public void stopDetectHeart(IBleWriteResponse writeResponse) {
        mHandler.removeCallbacksAndMessages(HEART);
        respond(writeResponse, mConnected ? 0 : -1);
    }

    public void startDetectBP(IBleWriteResponse writeResponse, final IBPDetectDataListener listener, EBPDetectModel model) {
        mHandler.removeCallbacksAndMessages(BP);
        if (!mConnected) {
            respond(writeResponse, -1);
            return;
        }
        respond(writeResponse, 0);
        if (bandBusy) {
            post(BP, BP_TICK_MS, () -> listener.onDataChange(bpData(EBPStatus.STATE_BP_BUSY, 0)));
            return;
        }
        bpTick(listener, BP_STEP);
    }

    private void bpTick(final IBPDetectDataListener listener, final int progress) {
        post(BP, BP_TICK_MS, () -> {
            if (!bandWorn) {
                listener.onDataChange(bpData(EBPStatus.STATE_BP_NORMAL, 0));
                return;
            }
            BpData data = bpData(EBPStatus.STATE_BP_NORMAL, progress);
            if (progress >= 100) {
                data.setHighPressure(bandHighPressure);
                data.setLowPressure(bandLowPressure);
            } else {
                bpTick(listener, progress + BP_STEP);
            }
            listener.onDataChange(data);
        });
    }

    public void stopDetectBP(IBleWriteResponse writeResponse, EBPDetectModel model) {
        mHandler.removeCallbacksAndMessages(BP);
        respond(writeResponse, mConnected ? 0 : -1);
    }

    public void disconnectWatch(IBleWriteResponse writeResponse) {
        if (!mConnected) {
            respond(writeResponse, -1);
            return;
        }
        mConnected = false;
        mHandler.removeCallbacksAndMessages(CONNECT);
        mHandler.removeCallbacksAndMessages(PWD);
        mHandler.removeCallbacksAndMessages(HEART);
        mHandler.removeCallbacksAndMessages(BP);
        respond(writeResponse, 0);
        post(CONNECT, DISCONNECT_MS, () -> notifyConnectStatus(STATUS_DISCONNECTED));
    }

    /**
     * The band's side of BluetoothClient.write: -1 without a link, else 0. A custom-setting read
     * order is answered with the band's settings.
     */
    private int onBandWrite(String mac, byte[] value) {
        if (!mConnected || !BAND_MAC.equals(mac)) {
            return -1;
        }
        if (Arrays.equals(value, BleOrder.READ_CUSTOM_SETTING)) {
            final byte[] reply = new byte[20];
            reply[0] = (byte) 0xB8;
            reply[1] = (byte) 0x02;
            System.arraycopy(mBandSettings, 0, reply, 2, mBandSettings.length);
            post(PWD, FRAME_GAP_MS, () -> mCustomSettingHandler.handleResponse(reply, mCustomSettingListener));
        }
        return 0;
    }

    private void notifyConnectStatus(int status) {
        List<IABleConnectStatusListener> listeners = mConnectStatusListeners.get(BAND_MAC);
        if (listeners == null) {
            return;
        }
        for (IABleConnectStatusListener listener : new ArrayList<>(listeners)) {
            listener.onConnectStatusChanged(BAND_MAC, status);
        }
    }

    private static HeartData heartData(EHeartStatus status, int value) {
        HeartData data = new HeartData();
        data.setHeartStatus(status);
        data.setData(value);
        return data;
    }

    private static BpData bpData(EBPStatus status, int progress) {
        BpData data = new BpData();
        data.setStatus(status);
        data.setProgress(progress);
        return data;
    }

    private static BleWriteResponse adapt(final IBleWriteResponse response) {
        return code -> {
            if (response != null) {
                response.onResponse(code);
            }
        };
    }

    private void respond(final IBleWriteResponse response, final int code) {
        if (response != null) {
            mHandler.post(() -> response.onResponse(code));
        }
    }

    private void post(Object token, long delayMs, Runnable task) {
        mHandler.postAtTime(task, token, SystemClock.uptimeMillis() + delayMs);
    }
}
