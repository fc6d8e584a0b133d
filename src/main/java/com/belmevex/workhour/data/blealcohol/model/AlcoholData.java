/*
 * Mutable holder for one device's state: its name, usage count, battery reading, a
 * calibration-mode flag, and paired current and check values for slope and temperature. It has no
 * logic. UserData keeps a single final instance, and callers change it through the setters, so
 * every reader sees the same object.
 */
package com.belmevex.workhour.data.blealcohol.model;

public class AlcoholData {
    private String deviceName;
    private int usageCount;
    /**
     * Null until setBatteryVoltage is called; BleAlcoholHelper.getBatteryVoltage produces objects
     * of this type.
     */
    private BatteryVoltage batteryVoltage;
    private boolean enterCalibrationMode;
    private int nowSlop;
    private int CheckSlop;
    private int checkTemp;
    private int nowTemp;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getUsageCount() {
        return usageCount;
    }

    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }

    public BatteryVoltage getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(BatteryVoltage batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public boolean isEnterCalibrationMode() {
        return enterCalibrationMode;
    }

    public void setEnterCalibrationMode(boolean enterCalibrationMode) {
        this.enterCalibrationMode = enterCalibrationMode;
    }

    public int getNowSlop() {
        return nowSlop;
    }

    public void setNowSlop(int nowSlop) {
        this.nowSlop = nowSlop;
    }

    public int getCheckSlop() {
        return CheckSlop;
    }

    /**
     * The field is named CheckSlop, so the parameter does not shadow it and the assignment needs
     * no "this.".
     */
    public void setCheckSlop(int checkSlop) {
        CheckSlop = checkSlop;
    }

    public int getCheckTemp() {
        return checkTemp;
    }

    public void setCheckTemp(int checkTemp) {
        this.checkTemp = checkTemp;
    }

    public int getNowTemp() {
        return nowTemp;
    }

    public void setNowTemp(int nowTemp) {
        this.nowTemp = nowTemp;
    }
}
