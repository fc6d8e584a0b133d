package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EHeartStatus;

/**
 * One heart-rate report. data is the rate in BPM, 0 while the band is still measuring.
 */
public class HeartData {
    private EHeartStatus heartStatus;
    private int data;

    public EHeartStatus getHeartStatus() {
        return heartStatus;
    }

    public void setHeartStatus(EHeartStatus heartStatus) {
        this.heartStatus = heartStatus;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
