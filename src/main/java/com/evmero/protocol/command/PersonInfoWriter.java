/*
 * Sends the user's height, weight, age, sex and daily step goal to the watch as one command, and
 * turns the reply status byte into an EOprateStauts for the listener. Replies must go through
 * parseResponse, since it sets the listener that handler calls.
 */
package com.evmero.protocol.command;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.evmero.protocol.BaseCommand;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IPersonInfoDataListener;
import com.evmero.protocol.model.datas.PersonInfoData;
import com.evmero.protocol.model.enums.EOprateStauts;
import com.evmero.protocol.model.enums.ESex;
import com.evmero.protocol.util.VpBleByteUtil;

public class PersonInfoWriter extends BaseCommand {
    IPersonInfoDataListener personInfoListener;

    public PersonInfoWriter() {

    }

    private byte sexToByte(ESex sex) {
        byte b = 1;
        switch (sex) {
            case WOMEN:
                b = 0;
                break;
            default:
                break;
        }
        return b;
    }

    /**
     * Seven bytes: 0xA3 (-93), then index 3 of each four-byte intToBytes result for height, weight
     * and age, then the sex byte (0 for WOMEN, 1 otherwise), then the step goal as the high and
     * low byte of 16 bits, e.g. 8000 = 0x1F40 gives 0x1F, 0x40.
     */
    private byte[] buildPersonInfoCommand(PersonInfoData data) {
        byte[] valueHeight = VpBleByteUtil.intToBytes(data.getHeight());
        byte[] valueWeight = VpBleByteUtil.intToBytes(data.getWeight());
        byte[] valueAge = VpBleByteUtil.intToBytes(data.getAge());
        byte valueSex = sexToByte(data.getESex());
        byte[] valueSteps = new byte[]{
                VpBleByteUtil.hiUint16((short) data.getStepAim()),
                VpBleByteUtil.loUint16((short) data.getStepAim())};
        return new byte[]{-93, valueHeight[3],
                valueWeight[3], valueAge[3], valueSex,
                valueSteps[0], valueSteps[1]};
    }

    @Override
    public void writePersonInfo(BluetoothClient bluetoothClient, String mac, BleWriteResponse response, PersonInfoData data) {
        super.writePersonInfo(bluetoothClient, mac, response, data);
        byte[] value = buildPersonInfoCommand(data);
        super.send(value, bluetoothClient, mac, response);
    }

    @Override
    public void parseResponse(byte[] value, IListener listener) {
        // The cast throws ClassCastException if a listener of another type is passed.
        personInfoListener = (IPersonInfoDataListener) listener;
        handler(value);
    }


    @Override
    public void handler(byte[] value) {
        super.handler(value);
        // The status is value[1]: 1 is success, 0 is failure, and any other value or a reply
        // shorter than two bytes is unknown.
        if (value.length < 2) {
            personInfoListener.OnPersoninfoDataChange(EOprateStauts.UNKNOW);
            return;
        }
        if (value[1] == 1) {
            personInfoListener.OnPersoninfoDataChange(EOprateStauts.OPRATE_SUCCESS);
        } else if (value[1] == 0) {
            personInfoListener.OnPersoninfoDataChange(EOprateStauts.OPRATE_FAIL);
        } else {
            personInfoListener.OnPersoninfoDataChange(EOprateStauts.UNKNOW);
        }
    }


}
