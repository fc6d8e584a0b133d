/*
 * Base activity that scans for a BLE device advertising the PAB service UUID, then starts and
 * binds BleProfileService for the first device in a scan batch. It passes that service's local
 * broadcasts on to the BleManagerCallbacks methods and to the presenter. The device name is
 * treated as a barcode. Barcodes accepted within the last 86400 seconds are cached in
 * SharedPreferences and skip the server check; otherwise CheckAlcoholBarCode asks the server and
 * caches a success. CheckAlcoholState holds that result, and outside VN it gates every broadcast
 * for this device before dispatch. Scanning starts on resume and stops on pause, both through
 * mHandler; the binding is dropped on stop or on disconnect.
 */
package com.belmevex.workhour.activities.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.base.BaseActivity;
import com.belmevex.workhour.ble.BleProfileService;
import com.belmevex.workhour.ble.PabBleManager;
import com.belmevex.workhour.data.DataManager;
import com.belmevex.workhour.data.global.Setting;
import com.belmevex.workhour.data.network.INetworkResponse;
import com.belmevex.workhour.data.network.model.response.CheckAlcoholBarCodeResqponse;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Subclasses supply the presenter through getPresenterImpl; the presenter is given the device name
 * on connection and each received data string.
 */
public abstract class BleActivity<T extends IBlePresenter> extends BaseActivity<T> implements BleManagerCallbacks, IBleView {

    /**
     * Request code used by showBLEDialog for the system enable-Bluetooth prompt, and also handled
     * as a permission result code below.
     */
    protected static final int REQUEST_ENABLE_BT = 2;

    protected BluetoothDevice mBluetoothDevice;
    /**
     * CheckAlcoholState is "" while unknown, "true" after a cached or server-accepted barcode, and
     * "false" after a rejection or error. DeviceBarCode is the last device name run through that
     * check, so the same name is not checked twice in a row.
     */
    protected String CheckAlcoholState = "", DeviceBarCode = "";
    protected String mDeviceName, carNumber, driver, carUnicode, cust_id;
    /**
     * When nonzero, an empty carNumber holds back the connected callback and all received data in
     * the receiver.
     */
    protected int isDirectCar;

    /**
     * Binder of BleProfileService while bound; it is set back to null on stop, on disconnect and
     * on service loss.
     */
    private BleProfileService.LocalBinder mService;
    private DatabaseReference mDatabase;
    protected DataManager dataManager;

    /**
     * Set by startScan's posted runnable and cleared by stopScan; both check it, so a second start
     * or stop does nothing.
     */
    protected boolean mIsScanning = false;
    /**
     * When true, onResume starts a scan; it is kept across recreation in the saved-state bundle
     * under "AutoScan".
     */
    protected boolean autoScan = true;

    private boolean reScan = false;

    /**
     * Created with the activity on the main thread, so posted runnables run there in the order
     * they were posted.
     */
    protected final Handler mHandler = new Handler();

    private static final int REQUEST_PERMISSION_REQ_CODE = 35;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        dataManager = DataManager.getInstance();

        // finish() only schedules the close, so the rest of onCreate still runs on a device
        // without BLE.
        ensureBLESupported();
        // With Bluetooth off, the system prompt is shown, and scanning waits until onResume finds
        // Bluetooth enabled.
        if (!isBLEEnabled())
            showBLEDialog();

        // Registered once here and removed in onDestroy, so broadcasts keep arriving across start
        // and stop cycles for as long as the activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reconnects to a service left running from an earlier scan; mServiceConnection then
        // restores the device and its name.
        final Intent service = new Intent(this, BleProfileService.class);
        try {
            bindService(service, mServiceConnection, 0);  // Only binds if the service is already running.
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unbind so that the Activity is not leaked; the service itself keeps running.
            if (mService != null)
                mService.setActivityIsChangingConfiguration(isChangingConfigurations());
            // Throws IllegalArgumentException when not bound, for example when no service was
            // running at onStart; the catch then skips every reset below.
            unbindService(mServiceConnection);
            mService = null;
            // Clearing these makes the first broadcast after a restart treat the device name as
            // new and redo the barcode check.
            CheckAlcoholState = "";
            DeviceBarCode = "";
            System.out.println("Activity unbound from the service\"");
            mDeviceName = null;
            mBluetoothDevice = null;

        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        CheckAlcoholState = "";
        DeviceBarCode = "";

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommonBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startScan checks mIsScanning again inside its posted runnable, because the flag only
        // changes once that runnable runs.
        if (!mIsScanning) {
            if (autoScan && isBLEEnabled())
                startScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Posted rather than called directly, so it runs after any start runnable that startScan
        // has already queued. Calling it now could find mIsScanning still false and leave that
        // scan running.
        mHandler.post(() -> {
            System.out.println("Stop Scan from onPause");
            stopScan();
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("AutoScan", autoScan);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag written in onSaveInstanceState, so a recreated activity keeps its
        // auto-scan choice.
        autoScan = savedInstanceState.getBoolean("AutoScan");
    }

    public void startScan() {

        try {

            // Does nothing while Bluetooth is off.
            if (isBLEEnabled()) {

                mHandler.post(() -> {

                    // Checked here on the main thread, so several startScan calls made before the
                    // first runnable runs register only one scan.
                    if (!mIsScanning) {
                        // Requests location permissions without waiting for the answer; the scan
                        // starts right after either way.
                        requestLocation();
                        System.out.println("Start Scan...");

                        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
                        // A report delay of 1000 ms makes results arrive in batches about once a
                        // second through onBatchScanResults, not through onScanResult.
                        ScanSettings settings = new ScanSettings.Builder()
                                .setLegacy(false)
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                .setReportDelay(1000)
                                .setUseHardwareBatchingIfSupported(false)
                                .build();

                        List<ScanFilter> filters = new ArrayList<>();
                        // Only devices advertising PAB_SERVICE_UUID are reported.
                        ScanFilter filter = new ScanFilter.Builder()
                                .setServiceUuid(new ParcelUuid(PabBleManager.PAB_SERVICE_UUID))
                                .build();
                        filters.add(filter);

                        scanner.startScan(filters, settings, scanCallback);

                        mIsScanning = true;
                    }
                });

            }
        } catch (Exception ex) {
        }
    }

    /**
     * Method requests location permission.
     */
    protected void requestLocation() {
        // Both branches send the same request, for coarse and background location together, and
        // only when coarse location is not yet granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        REQUEST_PERMISSION_REQ_CODE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        REQUEST_PERMISSION_REQ_CODE);
            }
        }
    }

    public void stopScan() {
        if (mIsScanning) {
            System.out.println("Stop Scan...");
            BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            // Must be the same callback instance registered in startScan, since the scanner uses
            // it to identify which scan to stop.
            scanner.stopScan(scanCallback);
            mIsScanning = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Code 35 (location) is ignored. For code 2, a granted first entry starts scanning;
        // anything else shows the enable-Bluetooth prompt again.
        switch (requestCode) {
            case REQUEST_PERMISSION_REQ_CODE:
                break;
            case REQUEST_ENABLE_BT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    showBLEDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private boolean isBroadcastForThisDevice(final Intent intent) {
        // BluetoothDevice equality compares hardware addresses; before a device is chosen, every
        // broadcast is rejected.
        final BluetoothDevice device = intent.getParcelableExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE");
        return mBluetoothDevice != null && mBluetoothDevice.equals(device);
    }

    /**
     * Returns true if a network connection is available, otherwise shows a dialog and returns false.
     */
    boolean isConnected() {
        try {
            // Any exception is logged and falls through to the no-network dialog, which returns
            // false.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected())
                return true;
        } catch (Exception ex) {
            Log.d("eup", ex.toString());
        }
        // Shown both when there is no active network and when an exception occurred.
        showDialog(getResources().getString(R.string.update_dialog_title), this.getResources().getString(R.string.nonetwork));
        return false;
    }

    @Override
    protected abstract T getPresenterImpl();

    protected List<BarCodeList> GetBarCodeList() {
        List<BarCodeList> BarCodeList = new ArrayList<>();

        SharedPreferences sharedPreferences = getSharedPreferences("BarCodeListNew", Context.MODE_PRIVATE);
        String BarCodeListString = sharedPreferences.getString("BarCodeListNew", "");
        // An absent or empty value gives a new empty list. Gson builds an ArrayList for the List
        // type, so callers can add and remove entries.
        if (!BarCodeListString.equals("")) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<BarCodeList>>() {
            }.getType();
            BarCodeList = gson.fromJson(BarCodeListString, type);
        }
        return BarCodeList;
    }

    private void CheckAlcoholBarCode(String BarCode) {
        try {
            // Without a network, isConnected has already shown its dialog and CheckAlcoholState is
            // left unchanged.
            if (!isConnected()) {
                return;
            }
            // The result arrives in data(), and CheckAlcoholState becomes "true" only there.
            dataManager.getNetworkHelper().CheckAlcoholBarCode(BarCode, new INetworkResponse<CheckAlcoholBarCodeResqponse>() {
                @Override
                public void data(CheckAlcoholBarCodeResqponse data, String error) {
                    if (data != null) {
                        if (data.isStatus()) {
                            CheckAlcoholState = "true";

                            Log.d("timeSec", "重抓");

                            // Appends without looking for an existing entry, so a barcode can be
                            // stored more than once, each copy aged by its own date.
                            List<BarCodeList> BarCodeList = GetBarCodeList();
                            BarCodeList BarCodeListItem = new BarCodeList();
                            BarCodeListItem.BarCode = BarCode;
                            // This timestamp is what the receiver's 86400-second expiry measures
                            // from.
                            BarCodeListItem.date = new Date();
                            BarCodeList.add(BarCodeListItem);

                            Gson gson = new Gson();
                            String json = gson.toJson(BarCodeList);
                            SharedPreferences sharedPreferences = getSharedPreferences("BarCodeListNew", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("BarCodeListNew", json);
                            // apply() writes to disk asynchronously, but the in-memory preferences
                            // already hold the new list for the next GetBarCodeList.
                            editor.apply();

                        } else {
                            CheckAlcoholState = "false";
                            // The "xxx" placeholder in the noteuppro text is replaced by the
                            // rejected barcode.
                            showDialog(getResources().getString(R.string.update_dialog_title),
                                    BleActivity.this.getResources().getString(R.string.noteuppro).replace("xxx", BarCode));
                        }
                    } else {
                        CheckAlcoholState = "false";
                        // A null response shows the error text delivered with it.
                        showDialog(getResources().getString(R.string.update_dialog_title), error);
                    }
                }
            });

        } catch (Exception ex) {
            showDialog(getResources().getString(R.string.update_dialog_title), ex.toString());
            CheckAlcoholState = "false";
        }
    }

    private void ensureBLESupported() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish();
        }
    }

    ///////////檢查藍牙開關
    protected boolean isBLEEnabled() {
        // getAdapter returns null on hardware without Bluetooth, which counts as disabled.
        final BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    protected void showBLEDialog() {
        // Opens the system prompt to turn Bluetooth on; its result comes back under
        // REQUEST_ENABLE_BT.
        final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }

    /*
     * Broadcast請求
     * */
    private final BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // Drops broadcasts from other devices, and all broadcasts before a device has been
                // chosen.
                if (!isBroadcastForThisDevice(intent)) {
                    return;
                }

                // This local hides the mDeviceName field; it is the name carried by this
                // broadcast.
                String mDeviceName = intent.getStringExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE_NAME");


                // The barcode check runs only when the name is non-empty and differs from the last
                // one checked, so repeated broadcasts from the same device skip it.
                if (mDeviceName != null && !mDeviceName.equals("") && !mDeviceName.equals(DeviceBarCode)) {
                    DeviceBarCode = mDeviceName;
                    CheckAlcoholState = "";
                    Boolean del = false;
                    List<BarCodeList> BarCodeListTemp = GetBarCodeList();
                    // Removals go to the copy while the loop walks the original, avoiding
                    // ConcurrentModificationException. remove() matches by identity, because
                    // BarCodeList does not override equals.
                    List<BarCodeList> BarCodeList = cloneList(BarCodeListTemp);
                    for (BarCodeList barcode : BarCodeListTemp) {
                        if (barcode.BarCode != null && barcode.BarCode.length() > 0) {
                            if (barcode.date != null) {
                                // Example: an entry saved 25 hours ago gives 90000 seconds and is
                                // removed. One saved 1 hour ago gives 3600 and, if it matches,
                                // sets the state to "true".
                                int timeSec = calLastedTime(barcode.date);
                                Log.d("timeSec", String.valueOf(timeSec));
                                // entries older than one day are dropped
                                if (timeSec > 86400) {
                                    del = true;
                                    BarCodeList.remove(barcode);
                                    // An expired match stops the loop and leaves the state as set
                                    // so far. Later entries, even a fresh copy of the same
                                    // barcode, are not examined or pruned.
                                    if (barcode.BarCode.equals(DeviceBarCode)) {
                                        break;
                                    }
                                }
                            }

                            if (barcode.BarCode.equals(DeviceBarCode)) {
                                CheckAlcoholState = "true";
                            }
                        }
                    }
                    // The list is rewritten only when something expired.
                    if (del) {
                        Log.d("timeSec", "刪除");
                        Gson gson = new Gson();
                        String json = gson.toJson(BarCodeList);
                        SharedPreferences sharedPreferences = getSharedPreferences("BarCodeListNew", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("BarCodeListNew", json);
                        editor.apply();
                    }

                    // After the reset above, the state is "" unless a fresh cached match set it to
                    // "true", so the server is asked only on a cache miss.
                    if (CheckAlcoholState.equals("false") || CheckAlcoholState.equals("")) {
                        CheckAlcoholBarCode(DeviceBarCode);
                    }
                }

                // Outside VN nothing is dispatched until the barcode is accepted. While a server
                // reply is pending the state is "" and this returns silently; after a rejection it
                // returns with the dialog. In VN every broadcast goes on to dispatch.
                if (Setting.getInstance().getcountry() != Setting.cType.VN &&
                        (CheckAlcoholState.equals("false") || CheckAlcoholState.equals(""))) {
                    if (CheckAlcoholState.equals("false") && mDeviceName != null) {
                        showDialog(getResources().getString(R.string.update_dialog_title),
                                BleActivity.this.getResources().getString(R.string.noteuppro).replace("xxx",
                                        mDeviceName != null ? mDeviceName : ""));
                    }
                    return;
                }

                final BluetoothDevice device = intent.getParcelableExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE");
                final String action = intent.getAction();

                // Each action handled here is one of those added in makeIntentFilter.
                switch (action) {
                    case "no.nordicsemi.android.nrftoolbox.BROADCAST_CONNECTION_STATE": {
                        final int state = intent.getIntExtra("no.nordicsemi.android.nrftoolbox.EXTRA_CONNECTION_STATE", 0);

                        // -1 link loss, 0 disconnected, 1 connected, 2 connecting, 3 disconnecting
                        switch (state) {
                            case 2:
                                onDeviceConnecting(device);
                                break;
                            case 1:
                                final String name_new = intent.getStringExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE_NAME");
                                // throws for names shorter than 7 characters, which ends the handling here
                                name_new.substring(0, 7);

                                // When a direct car has no carNumber selected, a dialog asks for a
                                // vehicle instead of reporting the connection.
                                if (isDirectCar != 0 && carNumber.equals("")) {
                                    showDialog(getResources().getString(R.string.update_dialog_title),
                                            BleActivity.this.getResources().getString(R.string.select_the_vehicle));
                                } else {
                                    onDeviceConnected(device);                                                                                             //这个不能注释掉
                                    // The presenter gets the full name; the substring above serves
                                    // only as a length check.
                                    presenter.setDeviceName(name_new);
                                }
                                break;
                            case 0:
                                onDeviceDisconnected(device);
                                break;
                            case -1:
                                onLinkLossOccurred(device);
                                break;
                            case 3:
                                onDeviceDisconnecting(device);
                                break;
                            default:
                                // there should be no other actions
                                break;
                        }
                        break;
                    }
                    case "no.nordicsemi.android.nrftoolbox.BROADCAST_SERVICES_DISCOVERED":
                        final boolean primaryService = intent.getBooleanExtra("no.nordicsemi.android.nrftoolbox.EXTRA_SERVICE_PRIMARY", false);
                        final boolean secondaryService = intent.getBooleanExtra("no.nordicsemi.android.nrftoolbox.EXTRA_SERVICE_SECONDARY", false);
                        // Without the primary service the device is reported as not supported; the
                        // secondary flag is passed on as optionalServicesFound.
                        if (primaryService) {
                            onServicesDiscovered(device, secondaryService);
                        } else {
                            onDeviceNotSupported(device);
                        }
                        break;
                    case "no.nordicsemi.android.nrftoolbox.DEVICE_READY":
                        onDeviceReady(device);
                        break;
                    case "no.nordicsemi.android.nrftoolbox.BROADCAST_BOND_STATE":
                        final int state = intent.getIntExtra("no.nordicsemi.android.nrftoolbox.EXTRA_BOND_STATE", BluetoothDevice.BOND_NONE);
                        // Bond states other than bonding and bonded are ignored.
                        switch (state) {
                            case BluetoothDevice.BOND_BONDING:
                                onBondingRequired(device);
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                onBonded(device);
                                break;
                        }
                        break;
                    case "no.nordicsemi.android.nrftoolbox.BROADCAST_ERROR":
                        final String message = intent.getStringExtra("no.nordicsemi.android.nrftoolbox.EXTRA_ERROR_MESSAGE");
                        final int errorCode = intent.getIntExtra("no.nordicsemi.android.nrftoolbox.EXTRA_ERROR_CODE", 0);
                        onError(device, message, errorCode);
                        break;
                    case "no.nordicsemi.android.nrftoolbox.BROADCAST_DATA_RECEIVED":

                        try {
                            // This return leaves onReceive, so data is dropped until a vehicle is
                            // selected.
                            if(isDirectCar != 0 && carNumber.equals(""))
                                return;

                            final String data = intent.getStringExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DATA_RECEIVED");
                            Log.d("eup", data);
                            // Exceptions from processing are swallowed, and that data string is
                            // dropped.
                            presenter.processData(data);
                        } catch (Exception ex) {
                        }

                        break;
                }
            } catch (Exception ex) {

            }
        }
    };


    /**
     * Shallow copy: the new list holds the same BarCodeList objects, which the receiver relies on
     * to remove entries by identity.
     */
    public List<BarCodeList> cloneList(List<BarCodeList> list) {
        List<BarCodeList> clone = new ArrayList<BarCodeList>(list.size());
        for (BarCodeList item : list) clone.add(item);
        return clone;
    }

    /**
     * Keeps the service binder and the connected device while bound to the service.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            try {
                System.out.println("Activity connected from the service");
                // Device and name come from the service, so an activity that bound at onStart gets
                // them without scanning. It then reports connected or connecting to match the
                // service.
                mService = (BleProfileService.LocalBinder) service;
                mBluetoothDevice = mService.getBluetoothDevice();
                mDeviceName = mService.getDeviceName();

                // and notify user if device is connected
                if (mService.isConnected())
                    onDeviceConnected(mBluetoothDevice);
                else
                    onDeviceConnecting(mBluetoothDevice);
            } catch (Exception ex) {
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            System.out.println("Activity disconnected from the service");
            // Called when the service is lost unexpectedly; the fields are cleared just as on an
            // unbind.
            mService = null;
            mDeviceName = null;
            mBluetoothDevice = null;
        }
    };

    /**
     * Registers the six actions the receiver's switch handles; no other action reaches it.
     */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_DATA_RECEIVED");

        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_SERVICES_DISCOVERED");
        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.DEVICE_READY");
        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_BOND_STATE");
        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_ERROR");
        return intentFilter;
    }

    /**
     * Empty defaults; the receiver calls these as the matching broadcasts arrive.
     */
    @Override
    public void onBonded(BluetoothDevice device) {

    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {

    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {

    }

    /**
     * Unbinds on disconnect. When not bound, unbindService throws IllegalArgumentException, which
     * the catch absorbs, skipping the field resets.
     */
    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        try {
            System.out.println("Unbinding from the service...");
            unbindService(mServiceConnection);
            mService = null;
            System.out.println("Activity unbound from the service");
            mDeviceName = null;
            mBluetoothDevice = null;

        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {

    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {

    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {

    }

    /**
     * Not called by the receiver, which dispatches only the bonding and bonded states.
     */
    @Override
    public void onBondingFailed(BluetoothDevice device) {

    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {

    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {

    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {

    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {

    }

    public boolean isReScan() {
        return reScan;
    }

    public void setReScan(boolean reScan) {
        this.reScan = reScan;
    }

    //由系统调用，用来在扫描一次出现广播后调用
    private ScanCallback scanCallback = new ScanCallback() {

        // Left empty because the report delay delivers results in batches instead.
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
        }


        @Override
        public void onBatchScanResults(List<ScanResult> results) {

            System.out.println("ScanCallback BleProfileService is running: " + isServiceRunning(BleProfileService.class));
            System.out.println("ScanCallback:" + results);


            // Only the first device of a batch is used. Scanning is not stopped here, so each
            // later non-empty batch repeats the start and bind with its own first device.
            if (results.size() > 0) {
                final ScanResult result = results.get(0);
                final BluetoothDevice device = result.getDevice();

                mBluetoothDevice = device;
                mDeviceName = device.getName();

                // 至服务传递参数
                System.out.println("Creating service...");
                final Intent service = new Intent(BleActivity.this, BleProfileService.class);
                // The address and name are passed to the service as extras.
                service.putExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE_ADDRESS", device.getAddress());
                service.putExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE_NAME", mDeviceName);

                startService(service);

                System.out.println("Binding to the service...");
                // Flag 0 does not create the service; the binding completes because startService
                // has just requested it.
                bindService(service, mServiceConnection, 0);
            }

        }

        @Override
        public void onScanFailed(int errorCode) {
            try {
                System.out.println("!!!!!!!!!!!!onScanFailed:" + errorCode);
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Whole seconds from publishedDate to now; for example, 90 minutes ago gives 5400. A future
     * date gives a negative value, which never counts as expired.
     */
    public int calLastedTime(Date publishedDate) {
        Date currentTime = new Date();
        long diffInMilliseconds = currentTime.getTime() - publishedDate.getTime();
        return (int) (diffInMilliseconds / 1000);
    }

}
