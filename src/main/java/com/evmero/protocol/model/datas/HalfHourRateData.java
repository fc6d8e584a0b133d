package com.evmero.protocol.model.datas;

/**
 * Average heart rate of one half hour.
 */
public class HalfHourRateData {
    private String date;
    private TimeData time;
    private int rateValue;

    public HalfHourRateData(String date, TimeData time, int rateValue) {
        this.date = date;
        this.time = time;
        this.rateValue = rateValue;
    }
}
