/*
 * Decodes drink-reminder records from 20-byte frames and reports them to an IDrinkDataListener,
 * marking the end of a read by marker bytes. readDrink sends the fixed BleOrder.READ_DRINK. Each
 * reply frame goes through handleResponse to handler, which may report both a record and
 * completion for the same frame.
 */
package com.evmero.protocol.command;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.evmero.protocol.BaseCommandHandler;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IDrinkDataListener;
import com.evmero.protocol.model.datas.DrinkData;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.order.BleOrder;
import com.evmero.protocol.util.DateUtil;
import com.evmero.protocol.util.VpBleByteUtil;

public class DrinkHandler extends BaseCommandHandler {

    IDrinkDataListener drinkDataListener;

    /**
     * Start time comes from bytes 4 to 7 and wake time from bytes 10 to 13, each as month, day,
     * hour, minute; the frame has no year, so the current system year is used. If either time
     * fails DateUtil.isValidDateAndClock, the object is returned before any of its fields is set.
     */
    private DrinkData parseDrinkData(byte[] orderBytes) {
        DrinkData drinkData = new DrinkData();
        TimeData drinkStart = new TimeData();
        TimeData drinkWakeTime = new TimeData();

        int[] values = VpBleByteUtil.byte2HexToIntArr(orderBytes);

        drinkStart.setYear(TimeData.getSysYear());
        drinkStart.setMonth(values[4]);
        drinkStart.setDay(values[5]);
        drinkStart.setHour(values[6]);
        drinkStart.setMinute(values[7]);

        drinkWakeTime.setYear(TimeData.getSysYear());
        drinkWakeTime.setMonth(values[10]);
        drinkWakeTime.setDay(values[11]);
        drinkWakeTime.setHour(values[12]);
        drinkWakeTime.setMinute(values[13]);

        if (!DateUtil.isValidDateAndClock(drinkStart.getDateAndClockForDb())) {
            return drinkData;
        }
        if (!DateUtil.isValidDateAndClock(drinkWakeTime.getDateAndClockForDb())) {
            return drinkData;
        }

        boolean allergy = true;
        // Any nonzero byte 15 marks allergy.
        if (values[15] == 0x00) {
            allergy = false;
        }
        drinkData.setDrinkStartTime(drinkStart);
        drinkData.setDrinkWakeupTime(drinkWakeTime);
        drinkData.setDrinkLevel(values[14]);
        drinkData.setDrinkAllergy(allergy);

        return drinkData;
    }

    @Override
    public void handleResponse(byte[] data, IListener listener) {
        this.drinkDataListener = (IDrinkDataListener) listener;
        handler(data);
    }

    @Override
    public void handler(byte[] orderBytes) {
        super.handler(orderBytes);
        // Frames under 20 bytes return before parsing, so they produce neither data nor
        // completion.
        if (orderBytes.length < 20) {
            return;
        }

        byte bytesValue = orderBytes[1];
        byte orderValue = orderBytes[2];
        byte orderValueNext = orderBytes[3];

        DrinkData drinkData = parseDrinkData(orderBytes);

        // The start time is set only when both times are valid; this check relies on that to skip
        // invalid records.
        if (drinkData.getDrinkStartTime() != null)
            drinkDataListener.onDrinkDataChange(bytesValue, drinkData);

        // Completion fires when bytes 2 and 3 are both 0xFF or both 0x00, or when byte 1 is 0; a
        // frame with byte 1 = 0 and valid times triggers both callbacks, data first.
        if (((orderValue == orderValueNext && orderValueNext == (byte) 0xFF) || (orderValue == orderValueNext && orderValueNext == (byte) 0x00)) || bytesValue == (byte) 0x00) {
            drinkDataListener.onReadDrinkComplete();
        }

    }

    @Override
    public void readDrink(BluetoothClient mClient, String address, BleWriteResponse writeResponse) {
        super.readDrink(mClient, address, writeResponse);
        super.send(BleOrder.READ_DRINK, mClient, address, writeResponse);
    }

}
