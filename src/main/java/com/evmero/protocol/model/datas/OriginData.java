/*
 * Mutable record of one five-minute sample. It holds a date, the package position, a time, and
 * step, calorie, distance and sport counts, plus heart rate, pressures, and kcal and km as
 * doubles. Three constructors give an empty record, a sport-only record, or a full record that
 * adds the health values and the doubles.
 */
package com.evmero.protocol.model.datas;

/**
 * One five-minute record read from the device. A frame from another day keeps only its package
 * numbers and has no time. Heart rate and pressures are -1 when the frame carries none.
 */
public class OriginData {
    private String date;
    private int allPackage;
    private int packageNumber;
    private TimeData mTime;
    private int stepValue;
    private int calories;
    private int distance;
    private int sportValue;
    private int stepCalType;
    /**
     * The no-argument and nine-argument constructors leave these fields at -1; only the
     * fourteen-argument constructor overwrites them, with whatever values it is passed.
     */
    private int highValue = -1;
    private int lowValue = -1;
    private int rateValue = -1;
    /**
     * calValue and disValue stay 0.0 unless the fourteen-argument constructor or their setters
     * fill them; the int calories and distance fields are set separately and are not converted
     * into these.
     */
    private double calValue;
    private double disValue;
    private int calcType;

    /**
     * Leaves date and mTime null and the step and package counts at 0, so getmTime can return
     * null.
     */
    public OriginData() {
    }

    public OriginData(String date, int allPackage, int packageNumber, TimeData mTime, int stepValue,
                      int calories, int distance, int sportValue, int stepCalType) {
        this.date = date;
        this.allPackage = allPackage;
        this.packageNumber = packageNumber;
        this.mTime = mTime;
        this.stepValue = stepValue;
        this.calories = calories;
        this.distance = distance;
        this.sportValue = sportValue;
        this.stepCalType = stepCalType;
    }

    public OriginData(String date, int allPackage, int packageNumber, TimeData mTime, int stepValue,
                      int calories, int distance, int sportValue, int stepCalType, int highValue,
                      int lowValue, int rateValue, double disValue, double calValue) {
        // Delegates first so that the nine shared fields are set in one place, then overwrites the
        // -1 defaults and fills the two doubles.
        this(date, allPackage, packageNumber, mTime, stepValue, calories, distance, sportValue, stepCalType);
        this.highValue = highValue;
        this.lowValue = lowValue;
        this.rateValue = rateValue;
        this.disValue = disValue;
        this.calValue = calValue;
    }

    public String getDate() {
        return date;
    }

    public int getAllPackage() {
        return allPackage;
    }

    public void setAllPackage(int allPackage) {
        this.allPackage = allPackage;
    }

    public int getPackageNumber() {
        return packageNumber;
    }

    public void setPackageNumber(int packageNumber) {
        this.packageNumber = packageNumber;
    }

    public TimeData getmTime() {
        return mTime;
    }

    public int getStepValue() {
        return stepValue;
    }

    public int getSportValue() {
        return sportValue;
    }

    public int getHighValue() {
        return highValue;
    }

    public int getLowValue() {
        return lowValue;
    }

    public int getRateValue() {
        return rateValue;
    }

    public double getCalValue() {
        return calValue;
    }

    public void setCalValue(double calValue) {
        this.calValue = calValue;
    }

    public double getDisValue() {
        return disValue;
    }

    public void setDisValue(double disValue) {
        this.disValue = disValue;
    }

    /**
     * calcType is set only by this setter, never by a constructor, and this class has no getter
     * for it.
     */
    public void setCalcType(int calcType) {
        this.calcType = calcType;
    }
}
