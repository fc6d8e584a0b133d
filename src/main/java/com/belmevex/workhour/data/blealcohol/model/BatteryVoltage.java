/*
 * Result of BleAlcoholHelper.getBatteryVoltage: the raw flag byte, the voltage as the byte divided
 * by 100 (0xA0 gives 1.6), and a derived battery number.
 */
package com.belmevex.workhour.data.blealcohol.model;

public class BatteryVoltage {
    public static final int VOLTAGE_NORMAL = 0;
    public static final int VOLTAGE_LOW = 1;
    public static final int VOLTAGE_HIGH = 2;
    /**
     * Stored as parsed; nothing checks it against the three constants above.
     */
    private int flag;
    private float batteryVoltage;
    private int battery;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public float getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }
}
