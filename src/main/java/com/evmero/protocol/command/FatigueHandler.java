/*
 * Starts and stops fatigue detection with fixed BleOrder frames and turns the replies into
 * FatigueData for an IFatigueDataListener. Replies reach handleResponse, which stores the listener
 * every time but forwards the frame to handler only while SettingManager reports fatigue as
 * enabled. handler parses the frame with parseFatigueData and notifies the listener. The two
 * mapping methods translate raw status and device codes into enums.
 */
package com.evmero.protocol.command;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.evmero.protocol.BaseCommandHandler;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IFatigueDataListener;
import com.evmero.protocol.manager.SettingManager;
import com.evmero.protocol.model.datas.FatigueData;
import com.evmero.protocol.model.enums.EDeviceStatus;
import com.evmero.protocol.model.enums.EFatigueStatus;
import com.evmero.protocol.order.BleOrder;
import com.evmero.protocol.util.VpBleByteUtil;

public class FatigueHandler extends BaseCommandHandler {

    IFatigueDataListener fatigueDataListener;

    /**
     * Codes 0 to 2 map to not supported, open and closed; anything else stays UNKONW.
     */
    public EFatigueStatus toFatigueStatus(int fatigueValue) {
        EFatigueStatus eFatigueStatus = EFatigueStatus.UNKONW;
        if (fatigueValue == 0) {
            eFatigueStatus = EFatigueStatus.NOT_SUPPORT;
        } else if (fatigueValue == 1) {
            eFatigueStatus = EFatigueStatus.OPEN;
        } else if (fatigueValue == 2) {
            eFatigueStatus = EFatigueStatus.CLOSE;
        }
        return eFatigueStatus;
    }

    /**
     * Codes 0 to 5 name what the device is measuring; unknown codes fall back to FREE, the same as
     * 0, so they cannot be told apart from an idle device.
     */
    public EDeviceStatus toDeviceStatus(int deviceValue) {
        EDeviceStatus eDeviceStatus = EDeviceStatus.FREE;
        if (deviceValue == 0) {
            eDeviceStatus = EDeviceStatus.FREE;
        } else if (deviceValue == 1) {
            eDeviceStatus = EDeviceStatus.DETECT_BP;
        } else if (deviceValue == 2) {
            eDeviceStatus = EDeviceStatus.DETECT_HEART;
        } else if (deviceValue == 3) {
            eDeviceStatus = EDeviceStatus.DETECT_AUTO_FIVE;
        } else if (deviceValue == 4) {
            eDeviceStatus = EDeviceStatus.DETECT_SP;
        } else if (deviceValue == 5) {
            eDeviceStatus = EDeviceStatus.DETECT_FTG;
        }
        return eDeviceStatus;
    }

    @Override
    public void handleResponse(byte[] data, IListener listener) {
        // The listener is replaced even when fatigue is disabled and the frame is dropped.
        this.fatigueDataListener = (IFatigueDataListener) listener;
        if (SettingManager.getInstance(mContext).isFatigueEnabled()) {
            handler(data);
        }
    }

    @Override
    public void handler(byte[] orderBytes) {
        super.handler(orderBytes);
        FatigueData fatigueData = parseFatigueData(orderBytes);
        fatigueDataListener.onFatigueDataListener(fatigueData);
    }

    public FatigueData parseFatigueData(byte[] orderBytes) {
        FatigueData fatigueData = new FatigueData();
        // Only five bytes are needed; a shorter frame still yields an empty FatigueData, which
        // handler passes to the listener.
        if (orderBytes.length < 5) {
            return fatigueData;
        }

        int orderValues[] = VpBleByteUtil.byte2HexToIntArr(orderBytes);
        EFatigueStatus fatigueStatus = toFatigueStatus(orderValues[1]);
        EDeviceStatus deviceStatus = toDeviceStatus(orderValues[2]);

        // Byte 3 is the detection progress and byte 4 the fatigue value, both taken as ints from
        // byte2HexToIntArr.
        int progress = orderValues[3];
        int value = orderValues[4];

        fatigueData.setFatigueState(fatigueStatus);
        fatigueData.setDeviceState(deviceStatus);
        fatigueData.setProgress(progress);
        fatigueData.setValue(value);

        return fatigueData;
    }

    @Override
    public void startFatigueDetect(BluetoothClient mClient, String address, BleWriteResponse writeResponse) {
        super.startFatigueDetect(mClient, address, writeResponse);
        super.send(BleOrder.START_FATIGUE_DETECT, mClient, address, writeResponse);
    }

    @Override
    public void stopFatigueDetect(BluetoothClient mClient, String address, BleWriteResponse writeResponse) {
        super.stopFatigueDetect(mClient, address, writeResponse);
        super.send(BleOrder.STOP_FATIGUE_DETECT, mClient, address, writeResponse);
    }
}
