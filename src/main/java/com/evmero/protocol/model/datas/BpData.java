/*
 * Mutable holder of one blood-pressure report: an EBPStatus, a progress value, and the high and
 * low pressures.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EBPStatus;

/**
 * One blood-pressure report. The pressures are set once progress reaches 100.
 */
public class BpData {
    private EBPStatus status;
    /**
     * progress is an int with no range check, and until the pressures are set they stay at the int
     * default 0.
     */
    private int progress;
    private int highPressure;
    private int lowPressure;

    public EBPStatus getStatus() {
        return status;
    }

    public void setStatus(EBPStatus status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getHighPressure() {
        return highPressure;
    }

    public void setHighPressure(int highPressure) {
        this.highPressure = highPressure;
    }

    public int getLowPressure() {
        return lowPressure;
    }

    public void setLowPressure(int lowPressure) {
        this.lowPressure = lowPressure;
    }
}
