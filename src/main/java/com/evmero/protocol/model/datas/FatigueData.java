/*
 * Mutable holder of one fatigue report: the fatigue state, what the device is doing, a progress
 * value and a reading.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EDeviceStatus;
import com.evmero.protocol.model.enums.EFatigueStatus;

public class FatigueData {
    /**
     * Both enum fields are null until set, and progress and value default to 0 with no range
     * check.
     */
    private EFatigueStatus fatigueState;
    private EDeviceStatus deviceState;
    private int progress;
    private int value;

    public EFatigueStatus getFatigueState() {
        return fatigueState;
    }

    public void setFatigueState(EFatigueStatus fatigueState) {
        this.fatigueState = fatigueState;
    }

    public EDeviceStatus getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(EDeviceStatus deviceState) {
        this.deviceState = deviceState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
