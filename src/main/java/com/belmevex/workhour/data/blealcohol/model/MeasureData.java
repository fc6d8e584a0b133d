/*
 * Holds two readings decoded from one frame by BleAlcoholHelper.getMeasureData. The fields ending
 * in 1 come from indexes 3 to 5 and those ending in 2 from indexes 11 to 13, each masked to the
 * range 0 to 127. The class only stores them.
 */
package com.belmevex.workhour.data.blealcohol.model;

public class MeasureData {

    private int count1;
    private int alcoholData1;
    private int pData1;
    /**
     * Start of the second reading; the frame needs at least 14 entries to fill it.
     */
    private int count2;
    private int alcoholData2;
    private int pData2;

    public int getCount1() {
        return count1;
    }

    public void setCount1(int count1) {
        this.count1 = count1;
    }

    public int getAlcoholData1() {
        return alcoholData1;
    }

    public void setAlcoholData1(int alcoholData1) {
        this.alcoholData1 = alcoholData1;
    }

    public int getpData1() {
        return pData1;
    }

    public void setpData1(int pData1) {
        this.pData1 = pData1;
    }

    public int getCount2() {
        return count2;
    }

    public void setCount2(int count2) {
        this.count2 = count2;
    }

    public int getAlcoholData2() {
        return alcoholData2;
    }

    public void setAlcoholData2(int alcoholData2) {
        this.alcoholData2 = alcoholData2;
    }

    public int getpData2() {
        return pData2;
    }

    public void setpData2(int pData2) {
        this.pData2 = pData2;
    }
}
