/*
 * Callbacks that push readings, countdowns, warnings and mode changes parsed from device packets
 * to the screen; BlePresenterImpl calls every one of them.
 */
package com.belmevex.workhour.activities.ble;

import com.belmevex.workhour.data.blealcohol.model.MeasureData;

public interface IBleView {
    void updateMeasure(MeasureData measureData);

    void resultMeasureAlcohol(int Result);

    void endMeasureAlcohol();

    void endFirmWareAlcohol();

    void warningUsageCount();

    void updateUsageCount(int UseTimes, String str);

    void warningCatchAlcoholHeating();

    void waitingCount(int count);

    void enterCalibrationMode();

    void warningBatteryVoltageLow();

    void updateBatteryPercent(int Percent);

    void warningNoBlow();

    void IsLoading();

}
