/*
 * Builds 20-byte countdown orders headed 0xB2 and decodes the device's countdown replies into
 * CountDownData. setCountDown and readCountDown both build their frame with buildCountDownBytes,
 * which differs only in the operation byte. Each first calls the matching superclass method and
 * then passes the frame to the inherited send. Replies enter through handleResponse, which keeps
 * the listener in a field, parses the frame with parseCountDownData and passes the result straight
 * on.
 */
package com.evmero.protocol.command;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.evmero.protocol.BaseCommandHandler;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ICountDownListener;
import com.evmero.protocol.model.datas.CountDownData;
import com.evmero.protocol.model.enums.ECountDownStatus;
import com.evmero.protocol.model.settings.CountDownSetting;
import com.evmero.protocol.util.VpBleByteUtil;

public class CountDownHandler extends BaseCommandHandler {

    /**
     * Replaced on every handleResponse call; the cast there requires the listener to implement
     * ICountDownListener.
     */
    ICountDownListener countDownListener;

    /**
     * Operation codes written to byte 1; only settingOp makes the builder fill bytes 2 to 6.
     */
    byte settingOp = (byte) 0x01;
    byte readOp = (byte) 0x02;
    byte noOp = (byte) 0x00;

    /**
     * Any op other than readOp or noOp is treated as a setting and needs a setting object; with a
     * null setting the frame carries only the header and op, and every remaining byte stays zero.
     */
    private byte[] buildCountDownBytes(CountDownSetting countDownSetting, byte OpType) {

        byte[] orderbytes = new byte[20];

        orderbytes[0] = (byte) 0xB2;
        orderbytes[1] = OpType;

        if (OpType == readOp || OpType == noOp) {
            // read and no-op orders carry no payload
        } else {
            if (countDownSetting == null) {
                return orderbytes;
            }
            // Byte 2 holds the ID's low byte, as computed by loUint16 on the ID cast to short.
            orderbytes[2] = VpBleByteUtil.loUint16((short) countDownSetting.getCountDownID());
            int time = countDownSetting.getCountDownSecond();
            // Bytes 3 to 5 take elements 3, 2 and 1 of intToBytes(time), so element 0 is never
            // sent and only three bytes of the second count reach the device.
            orderbytes[3] = VpBleByteUtil.intToBytes(time)[3];
            orderbytes[4] = VpBleByteUtil.intToBytes(time)[2];
            orderbytes[5] = VpBleByteUtil.intToBytes(time)[1];
            // Byte 6 packs two flags: watch-run countdowns send 1 or 0 for whether the watch UI
            // opens, while app-run ones always send 2 and ignore isOpenWatchUI.
            if (countDownSetting.isTestByWatch()) {
                if (countDownSetting.isOpenWatchUI()) {
                    orderbytes[6] = 0x01;
                } else {
                    orderbytes[6] = 0x00;
                }
            } else {
                orderbytes[6] = 0x02;
            }
        }
        return orderbytes;
    }

    @Override
    public void setCountDown(BluetoothClient mClient, String address, BleWriteResponse writeResponse, CountDownSetting countDownSetting) {
        super.setCountDown(mClient, address, writeResponse, countDownSetting);
        byte[] orders = buildCountDownBytes(countDownSetting, settingOp);
        super.send(orders, mClient, address, writeResponse);
    }

    @Override
    public void handleResponse(byte[] data, IListener listener) {
        this.countDownListener = (ICountDownListener) listener;
        CountDownData countDownData = parseCountDownData(data);
        countDownListener.OnCountDownDataChange(countDownData);
    }

    public CountDownData parseCountDownData(byte[] orderBytes) {

        CountDownData countDownData = new CountDownData();

        // Frames under 20 bytes return a fresh object with no field set, not even the success
        // flag.
        if (orderBytes.length < 20) {
            return countDownData;
        }

        // Byte 2 is the result flag; zero ends parsing with only oprateSuccess set to false.
        if (orderBytes[2] == 0X00) {
            countDownData.setOprateSuccess(false);
            return countDownData;
        } else {
            countDownData.setOprateSuccess(true);
            ECountDownStatus eCountDownStatus;
            // Byte 1 selects the phase; 1 to 4 map to setting, read, running and ended, and any
            // other value falls back to COUNT_READ.
            if (orderBytes[1] == 1) {
                eCountDownStatus = ECountDownStatus.COUNT_SETTING;
            } else if (orderBytes[1] == 2) {
                eCountDownStatus = ECountDownStatus.COUNT_READ;
            } else if (orderBytes[1] == 3) {
                eCountDownStatus = ECountDownStatus.COUNT_ING;
            } else if (orderBytes[1] == 4) {
                eCountDownStatus = ECountDownStatus.COUNT_END;
            } else {
                eCountDownStatus = ECountDownStatus.COUNT_READ;
            }
            countDownData.setStatus(eCountDownStatus);
            countDownData.setCountDownID(VpBleByteUtil.byte2HexToIntArr(orderBytes)[3]);

            String dataStrArr[] = VpBleByteUtil.byte2HexToStrArr(orderBytes);
            // Both 24-bit counts are stored low byte first, so each string joins the entries from
            // high to low before parsing in base 16; entries "00", "00", "3C" at 6, 5, 4 give
            // "00003C", which is 60 seconds.
            String watchHexStr = dataStrArr[6] + dataStrArr[5] + dataStrArr[4];
            String appHexStr = dataStrArr[10] + dataStrArr[9] + dataStrArr[8];

            int watchSecond = Integer.valueOf(watchHexStr, 16);
            int appSecond = Integer.valueOf(appHexStr, 16);

            countDownData.setCountDownSecondWatch(watchSecond);
            countDownData.setCountDownSecondApp(appSecond);

            boolean isOpenWatchUI = true;
            // Any nonzero byte 7 counts as the watch UI being open.
            if (orderBytes[7] == 0x00) {
                isOpenWatchUI = false;
            }
            countDownData.setOpenWatchUI(isOpenWatchUI);

            boolean isByApp = false;
            // countDownByWatch is true only when byte 11 equals exactly 1; any other nonzero value
            // leaves it false.
            if (orderBytes[11] == 1) {
                isByApp = true;
            }
            countDownData.setCountDownByWatch(isByApp);
        }
        return countDownData;
    }

    @Override
    public void readCountDown(BluetoothClient mClient, String address, BleWriteResponse writeResponse) {
        super.readCountDown(mClient, address, writeResponse);
        // A read frame needs no setting, so null is passed and the builder leaves bytes 2 onward
        // zero.
        byte[] order = buildCountDownBytes(null, readOp);
        super.send(order, mClient, address, writeResponse);

    }


}
