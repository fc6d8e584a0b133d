package com.evmero.protocol;

import android.content.Context;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.PersonInfoData;
import com.evmero.protocol.util.VPLogger;
import com.evmero.protocol.util.VpBleByteUtil;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.Arrays;
import java.util.UUID;

/**
 * Base of the device commands. A command builds its frame and send() writes it to the device's
 * write characteristic through the BluetoothKit client. Replies come back through handler().
 */
public abstract class BaseCommand {

    /**
     * The tree names no service or characteristic; these two UUIDs are chosen here.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");

    protected Context mContext;

    public void send(byte[] data, BluetoothClient client, String mac, BleWriteResponse response) {
        VPLogger.i("send " + mac + ":" + Arrays.toString(VpBleByteUtil.byte2HexToStrArr(data)));
        client.write(mac, SERVICE_UUID, WRITE_UUID, data, response);
    }

    /**
     * Called with each reply frame; subclasses parse it after this.
     */
    public void handler(byte[] data) {
        VPLogger.i("receive:" + Arrays.toString(VpBleByteUtil.byte2HexToStrArr(data)));
    }

    public void parseResponse(byte[] data, IListener listener) {
    }

    public void writePersonInfo(BluetoothClient client, String mac, BleWriteResponse response, PersonInfoData data) {
    }
}
