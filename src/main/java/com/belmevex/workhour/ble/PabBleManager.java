package com.belmevex.workhour.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;

/**
 * Nordic BleManager for the breathalyzer. The device only notifies: once the PAB service and its
 * data characteristic are found, notifications are turned on and every frame is handed to the
 * callback given by BleProfileService. Nothing is ever written to the device.
 */
public class PabBleManager extends BleManager {

    /**
     * Service the breathalyzer advertises; BleActivity scans with a filter on it.
     */
    public static final UUID PAB_SERVICE_UUID = UUID.fromString("629ca1e4-4d82-4c28-9263-4e1ad313d1fa");
    /**
     * Characteristic of that service on which the frames ("EA E5 ..", "EB E4 ..") are notified.
     */
    public static final UUID PAB_DATA_CHARACTERISTIC_UUID = UUID.fromString("629ca1e5-4d82-4c28-9263-4e1ad313d1fa");

    private final DataReceivedCallback mDataCallback;
    private BluetoothGattCharacteristic mDataCharacteristic;

    public PabBleManager(final Context context, final DataReceivedCallback dataCallback) {
        super(context);
        mDataCallback = dataCallback;
    }

    @Override
    protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
        final BluetoothGattService service = gatt.getService(PAB_SERVICE_UUID);
        if (service != null) {
            mDataCharacteristic = service.getCharacteristic(PAB_DATA_CHARACTERISTIC_UUID);
        }
        return mDataCharacteristic != null
                && (mDataCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }

    @Override
    protected void initialize() {
        setNotificationCallback(mDataCharacteristic).with(mDataCallback);
        enableNotifications(mDataCharacteristic).enqueue();
    }

    @Override
    protected void onServicesInvalidated() {
        mDataCharacteristic = null;
    }
}
