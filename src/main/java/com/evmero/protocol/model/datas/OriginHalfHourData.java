/*
 * Groups three lists of half-hour values, for heart rate, sport and blood pressure, with an int
 * sportStatus, all fixed by the constructor.
 */
package com.evmero.protocol.model.datas;

import java.util.List;

/**
 * One day's five-minute records gathered into half hours.
 */
public class OriginHalfHourData {
    private List<HalfHourRateData> halfHourRateDatas;
    private List<HalfHourSportData> halfHourSportDatas;
    private List<HalfHourBpData> halfHourBps;
    private int sportStatus;

    public OriginHalfHourData(List<HalfHourRateData> halfHourRateDatas, List<HalfHourSportData> halfHourSportDatas,
                              List<HalfHourBpData> halfHourBps, int sportStatus) {
        this.halfHourRateDatas = halfHourRateDatas;
        this.halfHourSportDatas = halfHourSportDatas;
        this.halfHourBps = halfHourBps;
        this.sportStatus = sportStatus;
    }

    /**
     * Returns the list passed to the constructor itself, so changes to that list change this
     * object; it returns null if null was passed.
     */
    public List<HalfHourSportData> getHalfHourSportDatas() {
        return halfHourSportDatas;
    }
}
