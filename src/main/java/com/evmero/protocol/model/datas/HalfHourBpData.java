/*
 * Holds one half-hour blood-pressure average as a date string, a TimeData, and high and low
 * values, all set only by the constructor.
 */
package com.evmero.protocol.model.datas;

/**
 * Average blood pressure of one half hour.
 */
public class HalfHourBpData {
    private String date;
    private TimeData time;
    private int highValue;
    private int lowValue;

    public HalfHourBpData(String date, TimeData time, int highValue, int lowValue) {
        this.date = date;
        this.time = time;
        this.highValue = highValue;
        this.lowValue = lowValue;
    }
}
