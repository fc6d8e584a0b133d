/*
 * Owns one PabBleManager from onCreate to onDestroy and turns each BleManagerCallbacks event into
 * a local broadcast. onStartCommand needs the address extra. It starts a connection only while the
 * manager is disconnected, and stores the device and name that newBroadcast attaches to every
 * broadcast. Bound clients read that stored state through LocalBinder. A disconnect ends the
 * started state, and onDestroy closes the manager and clears the stored device.
 */
package com.belmevex.workhour.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.data.Data;

/**
 * Holds the connection to the breathalyzer for BleActivity. Started (and bound) with the address
 * and name of the scanned device, it connects through PabBleManager and reports every connection
 * event, and every notified frame as Nordic's Data text ("(0x) EA-E5-10-..."), as a local
 * broadcast carrying the device and its name. Names follow the nRF Toolbox template that
 * BleActivity's receiver reads.
 */
public class BleProfileService extends Service implements BleManagerCallbacks {
    private static final String TAG = "BleProfileService";

    /**
     * These action and extra strings must match exactly what the receiving activity registers for
     * and reads. If only one side changes, nothing is received.
     */
    private static final String BROADCAST_CONNECTION_STATE = "no.nordicsemi.android.nrftoolbox.BROADCAST_CONNECTION_STATE";
    private static final String BROADCAST_SERVICES_DISCOVERED = "no.nordicsemi.android.nrftoolbox.BROADCAST_SERVICES_DISCOVERED";
    private static final String BROADCAST_DEVICE_READY = "no.nordicsemi.android.nrftoolbox.DEVICE_READY";
    private static final String BROADCAST_BOND_STATE = "no.nordicsemi.android.nrftoolbox.BROADCAST_BOND_STATE";
    private static final String BROADCAST_ERROR = "no.nordicsemi.android.nrftoolbox.BROADCAST_ERROR";
    private static final String BROADCAST_DATA_RECEIVED = "no.nordicsemi.android.nrftoolbox.BROADCAST_DATA_RECEIVED";

    private static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE_ADDRESS";
    private static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE_NAME";
    private static final String EXTRA_DEVICE = "no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE";
    private static final String EXTRA_CONNECTION_STATE = "no.nordicsemi.android.nrftoolbox.EXTRA_CONNECTION_STATE";
    private static final String EXTRA_SERVICE_PRIMARY = "no.nordicsemi.android.nrftoolbox.EXTRA_SERVICE_PRIMARY";
    private static final String EXTRA_SERVICE_SECONDARY = "no.nordicsemi.android.nrftoolbox.EXTRA_SERVICE_SECONDARY";
    private static final String EXTRA_BOND_STATE = "no.nordicsemi.android.nrftoolbox.EXTRA_BOND_STATE";
    private static final String EXTRA_ERROR_MESSAGE = "no.nordicsemi.android.nrftoolbox.EXTRA_ERROR_MESSAGE";
    private static final String EXTRA_ERROR_CODE = "no.nordicsemi.android.nrftoolbox.EXTRA_ERROR_CODE";
    private static final String EXTRA_DATA_RECEIVED = "no.nordicsemi.android.nrftoolbox.EXTRA_DATA_RECEIVED";

    /**
     * These are this service's own codes for EXTRA_CONNECTION_STATE, not BluetoothProfile's. For
     * example, connected is 1 here but BluetoothProfile.STATE_CONNECTED is 2, so receivers must
     * compare against these values.
     */
    private static final int STATE_LINK_LOSS = -1;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_DISCONNECTING = 3;

    /**
     * Created in onCreate and used by onStartCommand, the binder and onDestroy, so all of them
     * rely on onCreate having run first.
     */
    private PabBleManager mBleManager;
    /**
     * Set when a connection starts and cleared in onDestroy. Until then both are null, and
     * broadcasts carry null device extras.
     */
    private BluetoothDevice mBluetoothDevice;
    private String mDeviceName;
    /**
     * Written by the bound client through LocalBinder and read only for the unbind log message.
     */
    private boolean mActivityIsChangingConfiguration;

    /**
     * A single binder for every bind, so all clients see the same fields.
     */
    private final LocalBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {

        public void setActivityIsChangingConfiguration(final boolean changing) {
            mActivityIsChangingConfiguration = changing;
        }

        public BluetoothDevice getBluetoothDevice() {
            return mBluetoothDevice;
        }

        public String getDeviceName() {
            return mDeviceName;
        }

        public boolean isConnected() {
            // Asks the manager directly, so this reflects the live link rather than the last
            // broadcast sent.
            return mBleManager.isConnected();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The lambda drops the device argument; newBroadcast adds the stored device instead.
        mBleManager = new PabBleManager(this, (device, data) -> onDataReceived(data));
        // Registered before any onStartCommand can call connect, so events from the first
        // connection reach this service.
        mBleManager.setGattCallbacks(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A start without an address throws instead of connecting to nothing.
        if (intent == null || !intent.hasExtra(EXTRA_DEVICE_ADDRESS))
            throw new UnsupportedOperationException("No device address at EXTRA_DEVICE_ADDRESS key");

        // BleActivity starts the service again on every scan batch; while a device is connected
        // or being connected such a start changes nothing.
        if (mBleManager.getConnectionState() != BluetoothProfile.STATE_DISCONNECTED)
            return START_REDELIVER_INTENT;

        final String deviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        mDeviceName = intent.getStringExtra(EXTRA_DEVICE_NAME);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // getRemoteDevice throws IllegalArgumentException for a malformed address string.
        mBluetoothDevice = adapter.getRemoteDevice(deviceAddress);

        Log.d(TAG, "Connecting to " + deviceAddress + " " + mDeviceName);
        // With auto-connect off, this makes a direct connection attempt. retry(3, 100) repeats a
        // failed attempt up to 3 more times, 100 ms apart. enqueue returns at once, and the
        // outcome arrives through the callbacks below.
        mBleManager.connect(mBluetoothDevice)
                .useAutoConnect(false)
                .retry(3, 100)
                .enqueue();
        // If the process is killed, the system restarts the service with this same intent, so it
        // reconnects to the same address.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        Log.d(TAG, mActivityIsChangingConfiguration ? "Unbound for a configuration change" : "Unbound");
        // true: a later bind goes through onRebind
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the GATT connection. The nulls that follow make later binder reads return null.
        mBleManager.close();
        Log.d(TAG, "Service destroyed");
        mBluetoothDevice = null;
        mDeviceName = null;
    }

    private void onDataReceived(final Data data) {
        final Intent broadcast = newBroadcast(BROADCAST_DATA_RECEIVED);
        broadcast.putExtra(EXTRA_DATA_RECEIVED, data.toString());
        sendLocalBroadcast(broadcast);
    }

    private Intent newBroadcast(final String action) {
        final Intent broadcast = new Intent(action);
        // BluetoothDevice is Parcelable, so it can travel as an extra.
        broadcast.putExtra(EXTRA_DEVICE, mBluetoothDevice);
        broadcast.putExtra(EXTRA_DEVICE_NAME, mDeviceName);
        return broadcast;
    }

    private void sendLocalBroadcast(final Intent broadcast) {
        // Local broadcasts stay inside this app's process and are delivered on the main thread, so
        // receivers may touch views.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void sendConnectionState(final int state) {
        final Intent broadcast = newBroadcast(BROADCAST_CONNECTION_STATE);
        broadcast.putExtra(EXTRA_CONNECTION_STATE, state);
        sendLocalBroadcast(broadcast);
    }

    private void sendBondState(final int state) {
        final Intent broadcast = newBroadcast(BROADCAST_BOND_STATE);
        broadcast.putExtra(EXTRA_BOND_STATE, state);
        sendLocalBroadcast(broadcast);
    }

    @Override
    public void onDeviceConnecting(final BluetoothDevice device) {
        sendConnectionState(STATE_CONNECTING);
    }

    @Override
    public void onDeviceConnected(final BluetoothDevice device) {
        sendConnectionState(STATE_CONNECTED);
    }

    @Override
    public void onDeviceDisconnecting(final BluetoothDevice device) {
        sendConnectionState(STATE_DISCONNECTING);
    }

    /**
     * The connection could not be made or has ended (with auto-connect off, Nordic reports a
     * dropped link here too). The service stops; the next scan starts a new one.
     */
    @Override
    public void onDeviceDisconnected(final BluetoothDevice device) {
        sendConnectionState(STATE_DISCONNECTED);
        // stopSelf ends only the started state. The service is destroyed once no client is bound
        // either.
        stopSelf();
    }

    @Override
    public void onLinkLossOccurred(final BluetoothDevice device) {
        // Only reported as a state; nothing here stops the service or reconnects.
        sendConnectionState(STATE_LINK_LOSS);
    }

    @Override
    public void onServicesDiscovered(final BluetoothDevice device, final boolean optionalServicesFound) {
        final Intent broadcast = newBroadcast(BROADCAST_SERVICES_DISCOVERED);
        // Primary is true because PabBleManager.isRequiredServiceSupported passed, which needs the
        // data characteristic with the notify property.
        broadcast.putExtra(EXTRA_SERVICE_PRIMARY, true);
        broadcast.putExtra(EXTRA_SERVICE_SECONDARY, optionalServicesFound);
        sendLocalBroadcast(broadcast);
    }

    @Override
    public void onDeviceReady(final BluetoothDevice device) {
        // Sent after the requests queued in PabBleManager.initialize, including enabling
        // notifications, have been run by the manager.
        sendLocalBroadcast(newBroadcast(BROADCAST_DEVICE_READY));
    }

    @Override
    public void onDeviceNotSupported(final BluetoothDevice device) {
        // An unsupported device reuses the services-discovered action with both flags false.
        // Receivers tell the two cases apart by EXTRA_SERVICE_PRIMARY.
        final Intent broadcast = newBroadcast(BROADCAST_SERVICES_DISCOVERED);
        broadcast.putExtra(EXTRA_SERVICE_PRIMARY, false);
        broadcast.putExtra(EXTRA_SERVICE_SECONDARY, false);
        sendLocalBroadcast(broadcast);
    }

    @Override
    public void onBondingRequired(final BluetoothDevice device) {
        // Bond events are sent as BluetoothDevice bond constants: bonding here, BOND_BONDED on
        // success and BOND_NONE when bonding fails.
        sendBondState(BluetoothDevice.BOND_BONDING);
    }

    @Override
    public void onBonded(final BluetoothDevice device) {
        sendBondState(BluetoothDevice.BOND_BONDED);
    }

    @Override
    public void onBondingFailed(final BluetoothDevice device) {
        sendBondState(BluetoothDevice.BOND_NONE);
    }

    @Override
    public void onError(final BluetoothDevice device, final String message, final int errorCode) {
        // The message and code are passed on exactly as the manager reported them.
        final Intent broadcast = newBroadcast(BROADCAST_ERROR);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcast.putExtra(EXTRA_ERROR_CODE, errorCode);
        sendLocalBroadcast(broadcast);
    }
}
