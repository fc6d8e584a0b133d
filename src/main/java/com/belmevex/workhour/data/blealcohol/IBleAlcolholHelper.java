/*
 * Decoding contract for frames passed as arrays of two-digit hex strings, where each method reads
 * fixed indexes; BleAlcoholHelper is the implementation in this code.
 */
package com.belmevex.workhour.data.blealcohol;

import com.belmevex.workhour.data.blealcohol.model.BatteryVoltage;
import com.belmevex.workhour.data.blealcohol.model.MeasureData;

public interface IBleAlcolholHelper {
    int getUsageCount(String[] bytes);

    int getHeatingCount(String[] bytes);

    BatteryVoltage getBatteryVoltage(String[] bytes);

    int getMaxAlcohol(String[] bytes);

    MeasureData getMeasureData(String[] bytes);

    int getFlagForAutoCalibration(String[] bytes);
}
