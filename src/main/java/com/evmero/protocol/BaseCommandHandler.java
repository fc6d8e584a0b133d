package com.evmero.protocol;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.settings.CountDownSetting;
import com.evmero.protocol.model.settings.CustomSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * Base of the handlers that keep a listener: handleResponse() takes a reply frame and the listener
 * to report to. The command methods below do nothing here; each handler overrides the ones its
 * frames serve.
 */
public abstract class BaseCommandHandler extends BaseCommand {

    public abstract void handleResponse(byte[] data, IListener listener);

    public void setCountDown(BluetoothClient client, String mac, BleWriteResponse response, CountDownSetting countDownSetting) {
    }

    public void readCountDown(BluetoothClient client, String mac, BleWriteResponse response) {
    }

    public void setCustomSetting(BluetoothClient client, String mac, BleWriteResponse response, CustomSetting customSetting) {
    }

    public void readCustomSetting(BluetoothClient client, String mac, BleWriteResponse response) {
    }

    public void readDrink(BluetoothClient client, String mac, BleWriteResponse response) {
    }

    public void startFatigueDetect(BluetoothClient client, String mac, BleWriteResponse response) {
    }

    public void stopFatigueDetect(BluetoothClient client, String mac, BleWriteResponse response) {
    }
}
