package com.evmero.protocol.model.datas;

/**
 * Steps, kcal and km summed over one half hour, with the highest sport value in it.
 */
public class HalfHourSportData {
    private String date;
    private TimeData time;
    private int stepValue;
    private int sportValue;
    private double disValue;
    private double calValue;

    public HalfHourSportData(String date, TimeData time, int stepValue, int sportValue, double disValue, double calValue) {
        this.date = date;
        this.time = time;
        this.stepValue = stepValue;
        this.sportValue = sportValue;
        this.disValue = disValue;
        this.calValue = calValue;
    }

    public TimeData getTime() {
        return time;
    }

    public int getStepValue() {
        return stepValue;
    }
}
