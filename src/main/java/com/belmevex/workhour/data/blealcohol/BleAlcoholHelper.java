/*
 * Decodes frames, given as arrays of two-digit hex strings, into numbers and model objects by
 * reading fixed indexes. Many reads mask with 0x7f to keep the low seven bits, so 0x8A reads as
 * 10. An array shorter than the indexes used throws ArrayIndexOutOfBoundsException, and text that
 * is not hex throws NumberFormatException.
 */
package com.belmevex.workhour.data.blealcohol;

import com.belmevex.workhour.data.blealcohol.model.BatteryVoltage;
import com.belmevex.workhour.data.blealcohol.model.MeasureData;

public class BleAlcoholHelper implements IBleAlcolholHelper {

    /**
     * Rewrites entries of the caller's array in place, then takes bytes[3] as the high byte and
     * bytes[4] as the low byte; for example "01","2C" gives 256+44=300.
     */
    public int getUsageCount(String[] bytes) {
        if (bytes[3].equals("8A")) {
            bytes[3] = "0A";
        }
        if (bytes[4].equals("0B")) {
            bytes[4] = "0A";
        }
        return ((Integer.parseInt(bytes[3], 16)) << 8) + (Integer.parseInt(bytes[4], 16) & 0xff);
    }

    public int getHeatingCount(String[] bytes) {
        return ((Integer.parseInt(bytes[3], 16)) & 0x7f);
    }

    public BatteryVoltage getBatteryVoltage(String[] bytes) {
        BatteryVoltage bv = new BatteryVoltage();
        bv.setFlag(Integer.parseInt(bytes[3], 16));
        bv.setBatteryVoltage(Integer.parseInt(bytes[4], 16) * 1f / 100);
        // The cast truncates toward zero, so 0x50 gives -20 divided by the constant, about -33.3,
        // which becomes -33.
        bv.setBattery((int) (((Integer.parseInt(bytes[4], 16) & 0xff) - 100) / 0.6000000000000001));
        return bv;
    }

    public int getMaxAlcohol(String[] bytes) {
        return ((Integer.parseInt(bytes[4], 16)) & 0x7f);
    }

    public MeasureData getMeasureData(String[] bytes) {
        MeasureData md = new MeasureData();
        md.setCount1(Integer.parseInt(bytes[3], 16) & 0x7f);
        md.setAlcoholData1(Integer.parseInt(bytes[4], 16) & 0x7f);
        md.setpData1(Integer.parseInt(bytes[5], 16) & 0x7f);
        md.setCount2(Integer.parseInt(bytes[11], 16) & 0x7f);
        md.setAlcoholData2(Integer.parseInt(bytes[12], 16) & 0x7f);
        md.setpData2(Integer.parseInt(bytes[13], 16) & 0x7f);
        return md;
    }

    public int getFlagForAutoCalibration(String[] bytes) {
        return Integer.parseInt(bytes[3], 16);
    }
}
