/*
 * Encodes a CustomSetting into a 20-byte 0xB8 frame and decodes the device's reply into
 * CustomSettingData. Bytes 2 to 5 use fixed pairs of codes (metric or imperial, 24 or 12 hour,
 * open or close), while bytes 6 to 15 go through statusToByte on the way out and byteToStatus on
 * the way back. Replies arrive at handleResponse, which keeps the listener only when one is given
 * and passes the frame to handler. handler parses the frame, notifies that listener if one is set,
 * and always writes the result to DataCacheManager. Reads send the fixed
 * BleOrder.READ_CUSTOM_SETTING rather than a built frame.
 */
package com.evmero.protocol.command;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.evmero.protocol.BaseCommandHandler;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ICustomSettingDataListener;
import com.evmero.protocol.manager.DataCacheManager;
import com.evmero.protocol.model.enums.ECustomStatus;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.model.settings.CustomSetting;
import com.evmero.protocol.model.settings.CustomSettingData;
import com.evmero.protocol.order.BleOrder;
import com.evmero.protocol.util.VpBleByteUtil;

public class CustomSettingHandler extends BaseCommandHandler {

    ICustomSettingDataListener customSettingListener;

    /**
     * Byte codes shared by the builder and the parser; 0x01 and 0x02 mean different things in
     * different byte positions, while 0x00 marks a function the device lacks.
     */
    byte settingOp = (byte) 0x01;
    byte readOp = (byte) 0x02;
    byte unsupportValue = (byte) 0x00;
    byte metricValue = (byte) 0x01;
    byte imperialValue = (byte) 0x02;
    byte hour24Value = (byte) 0x01;
    byte hour12Value = (byte) 0x02;
    byte openValue = (byte) 0x01;
    byte closeValue = (byte) 0x02;


    /**
     * SUPPORT and SUPPORT_OPEN both encode as open; any other value, including UNKONW or null,
     * falls through to the initial open value rather than to unsupported.
     */
    private byte statusToByte(EFunctionStatus eFunctionStatus) {
        byte byteStatus = openValue;
        if (eFunctionStatus == EFunctionStatus.SUPPORT_OPEN || eFunctionStatus == EFunctionStatus.SUPPORT) {
            byteStatus = openValue;
        } else if (eFunctionStatus == EFunctionStatus.SUPPORT_CLOSE) {
            byteStatus = closeValue;
        } else if (eFunctionStatus == EFunctionStatus.UNSUPPORT) {
            byteStatus = unsupportValue;
        }
        return byteStatus;
    }

    private byte[] buildCustomBytes(CustomSetting customSetting) {

        // Bytes 2 to 5 start at metric, 24-hour, open and open, and are flipped below only when
        // the setting reports the opposite; bytes 16 to 19 stay zero.
        byte[] orderbytes = new byte[20];
        orderbytes[0] = (byte) 0xB8;
        orderbytes[1] = settingOp;
        orderbytes[2] = metricValue;//默认公制metric
        orderbytes[3] = hour24Value;//默认24小时hour
        orderbytes[4] = openValue;
        orderbytes[5] = openValue;
        orderbytes[6] = statusToByte(customSetting.getIsOpenSportRemain());
        orderbytes[7] = statusToByte(customSetting.getIsOpenVoiceBpHeart());
        orderbytes[8] = statusToByte(customSetting.getIsOpenFindPhoneUI());
        orderbytes[9] = statusToByte(customSetting.getIsOpenStopWatch());
        orderbytes[10] = statusToByte(customSetting.getIsOpenSpo2hLowRemind());
        orderbytes[11] = statusToByte(customSetting.getIsOpenWearDetectSkin());
        orderbytes[12] = statusToByte(customSetting.getIsOpenAutoHRV());
        orderbytes[13] = statusToByte(customSetting.getIsOpenAutoInCall());
        orderbytes[14] = statusToByte(customSetting.getIsOpenDisconnectRemind());
        orderbytes[15] = statusToByte(customSetting.getIsOpenSOS());
        if (!customSetting.isMetricSystem()) {
            orderbytes[2] = imperialValue;
        }
        if (!customSetting.is24Hour()) {
            orderbytes[3] = hour12Value;
        }
        if (!customSetting.isOpenAutoHeartDetect()) {
            orderbytes[4] = closeValue;
        }
        if (!customSetting.isOpenAutoBpDetect()) {
            orderbytes[5] = closeValue;
        }
        return orderbytes;
    }

    /**
     * Not the exact inverse of statusToByte: a setting sent as SUPPORT reads back as SUPPORT_OPEN,
     * and any byte other than 0, 1 or 2 becomes UNKONW.
     */
    private EFunctionStatus byteToStatus(byte byteStatus) {
        EFunctionStatus eFunctionStatus;
        if (byteStatus == openValue) {
            eFunctionStatus = EFunctionStatus.SUPPORT_OPEN;
        } else if (byteStatus == closeValue) {
            eFunctionStatus = EFunctionStatus.SUPPORT_CLOSE;
        } else if (byteStatus == unsupportValue) {
            eFunctionStatus = EFunctionStatus.UNSUPPORT;
        } else {
            eFunctionStatus = EFunctionStatus.UNKONW;
        }
        return eFunctionStatus;
    }

    private CustomSettingData parseCustomSettingData(byte[] orderBytes) {
        CustomSettingData customSettingData = new CustomSettingData();
        // A short reply yields an object whose only field set is its status, UNKONW.
        if (orderBytes.length < 20) {
            customSettingData.setStatus(ECustomStatus.UNKONW);
            return customSettingData;
        }
        int values[] = VpBleByteUtil.byte2HexToIntArr(orderBytes);

        ECustomStatus eCustomEnum = ECustomStatus.UNKONW;

        byte settingTypeValue = orderBytes[1];
        // This local shadows the field of the same name, so the metric comparison below must reach
        // the 0x01 code through this.metricValue.
        byte metricValue = orderBytes[2];
        byte hoursValue = orderBytes[3];
        byte autoHrDetectValue = orderBytes[4];
        byte autoBpDetectValue = orderBytes[5];
        byte sportReminderValue = orderBytes[6];
        byte voiceHrDetectValue = orderBytes[7];
        byte findPhoneValue = orderBytes[8];
        byte stopWatchValue = orderBytes[9];
        byte spo2hValue = orderBytes[10];
        byte skinStatusValue = orderBytes[11];

        byte autoHRVValue = orderBytes[12];
        byte autoIncallValue = orderBytes[13];
        byte disconnectRemindValue = orderBytes[14];

        byte SOSvalue=orderBytes[15];

        // Byte 1 echoes the operation; values other than read or setting leave the status at
        // whatever a new CustomSettingData holds.
        if (settingTypeValue == readOp) {
            eCustomEnum = ECustomStatus.READ_SUCCESS;
            customSettingData.setStatus(eCustomEnum);
        } else if (settingTypeValue == settingOp) {
            eCustomEnum = ECustomStatus.SETTING_SUCCESS;
            customSettingData.setStatus(eCustomEnum);
        }

        // Byte 2 sets three fields together: 0 marks no metric support, 1 metric, 2 imperial; any
        // other value leaves all three untouched.
        if (metricValue == unsupportValue) {

            customSettingData.setHaveMetricSystem(false);
            customSettingData.setMetricSystemValue(false);
            customSettingData.setMetricSystem(EFunctionStatus.UNSUPPORT);

        } else if (metricValue == this.metricValue) {

            customSettingData.setHaveMetricSystem(true);
            customSettingData.setMetricSystemValue(true);
            customSettingData.setMetricSystem(EFunctionStatus.SUPPORT_OPEN);// 支持公制不代表必定打开

        } else if (metricValue == imperialValue) {
            customSettingData.setHaveMetricSystem(true);
            customSettingData.setMetricSystemValue(false);
            customSettingData.setMetricSystem(EFunctionStatus.SUPPORT_CLOSE);// 支持公制也可以关闭
        }
        // Bytes 3 to 5 are decoded only for their two defined codes; 0 or any other value leaves
        // the related fields untouched.
        if (hoursValue == hour12Value) {
            customSettingData.setIs24Hour(false);
        } else if (hoursValue == hour24Value) {
            customSettingData.setIs24Hour(true);
        }
        if (autoHrDetectValue == openValue) {
            customSettingData.setOpenAutoHeartDetect(true);
            customSettingData.setAutoHeartDetect(EFunctionStatus.SUPPORT_OPEN);
        } else if (autoHrDetectValue == closeValue) {
            customSettingData.setOpenAutoHeartDetect(false);
            customSettingData.setAutoHeartDetect(EFunctionStatus.SUPPORT_CLOSE);
        }
        if (autoBpDetectValue == openValue) {
            customSettingData.setOpenAutoBpDetect(true);
            customSettingData.setAutoBpDetect(EFunctionStatus.SUPPORT_OPEN);
        } else if (autoBpDetectValue == closeValue) {
            customSettingData.setOpenAutoBpDetect(false);
            customSettingData.setAutoBpDetect(EFunctionStatus.SUPPORT_CLOSE);
        }

        customSettingData.setSportOverRemain(byteToStatus(sportReminderValue));
        customSettingData.setVoiceBpHeart(byteToStatus(voiceHrDetectValue));
        customSettingData.setFindPhoneUi(byteToStatus(findPhoneValue));
        customSettingData.setSecondsWatch(byteToStatus(stopWatchValue));
        customSettingData.setLowSpo2hRemain(byteToStatus(spo2hValue));

        // Byte 11 is read twice, as a numeric level and as a status, so a value of 3 gives skin
        // level 3 but status UNKONW.
        customSettingData.setSkinLevel(values[11]);
        customSettingData.setSkin(byteToStatus(skinStatusValue));

        customSettingData.setAutoHrv(byteToStatus(autoHRVValue));
        customSettingData.setAutoIncall(byteToStatus(autoIncallValue));
        customSettingData.setDisconnectRemind(byteToStatus(disconnectRemindValue));

        customSettingData.setSOS(byteToStatus(SOSvalue));
        return customSettingData;
    }


    @Override
    public void setCustomSetting(BluetoothClient mClient, String address, BleWriteResponse writeResponse, CustomSetting customSetting) {
        super.setCustomSetting(mClient, address, writeResponse, customSetting);
        byte[] orders = buildCustomBytes(customSetting);
        super.send(orders, mClient, address, writeResponse);
    }

    @Override
    public void handleResponse(byte[] data, IListener listener) {
        // A null listener keeps the earlier one, so later replies are still delivered to it.
        if (listener != null) {
            this.customSettingListener = (ICustomSettingDataListener) listener;
        }
        handler(data);
    }

    @Override
    public void handler(byte[] data) {
        super.handler(data);
        CustomSettingData customSettingData = parseCustomSettingData(data);
        if (customSettingListener != null) {
            customSettingListener.OnSettingDataChange(customSettingData);
        }
        // Caching happens whether or not a listener is set, using the mContext field this class
        // inherits.
        DataCacheManager.getInstance(mContext).saveCustomSettingData(customSettingData);
    }

    @Override
    public void readCustomSetting(BluetoothClient mClient, String address, BleWriteResponse writeResponse) {
        super.readCustomSetting(mClient, address, writeResponse);
        // The read order is a fixed frame from BleOrder and is not built by buildCustomBytes.
        byte[] order = BleOrder.READ_CUSTOM_SETTING;
        super.send(order, mClient, address, writeResponse);
    }


}
