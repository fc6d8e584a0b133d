/*
 * Settings to write to the device: four booleans fixed by the constructor and ten EFunctionStatus
 * options. Only isOpenAutoHRV and isOpenSOS have setters, so the other eight options stay UNKONW
 * on every instance.
 */
package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.EFunctionStatus;

/**
 * Custom settings to write to the device. A status left UNKONW is sent as open.
 */
public class CustomSetting {
    /**
     * These four are plain booleans, so unlike the status fields they have no unknown state; once
     * the object is constructed, false is a real choice.
     */
    private boolean metricSystem;
    private boolean is24Hour;
    private boolean openAutoHeartDetect;
    private boolean openAutoBpDetect;
    /**
     * Each status field starts at UNKONW rather than null, so a getter returns null only if a
     * setter was handed null.
     */
    private EFunctionStatus isOpenSportRemain = EFunctionStatus.UNKONW;
    private EFunctionStatus isOpenVoiceBpHeart = EFunctionStatus.UNKONW;
    private EFunctionStatus isOpenFindPhoneUI = EFunctionStatus.UNKONW;
    private EFunctionStatus isOpenStopWatch = EFunctionStatus.UNKONW;
    private EFunctionStatus isOpenSpo2hLowRemind = EFunctionStatus.UNKONW;
    private EFunctionStatus isOpenWearDetectSkin = EFunctionStatus.UNKONW;
    private EFunctionStatus isOpenAutoHRV = EFunctionStatus.UNKONW;
    private EFunctionStatus isOpenAutoInCall = EFunctionStatus.UNKONW;
    private EFunctionStatus isOpenDisconnectRemind = EFunctionStatus.UNKONW;
    private EFunctionStatus isOpenSOS = EFunctionStatus.UNKONW;

    /**
     * Takes only the four booleans; every status option keeps its UNKONW default after
     * construction.
     */
    public CustomSetting(boolean metricSystem, boolean is24Hour, boolean openAutoHeartDetect, boolean openAutoBpDetect) {
        this.metricSystem = metricSystem;
        this.is24Hour = is24Hour;
        this.openAutoHeartDetect = openAutoHeartDetect;
        this.openAutoBpDetect = openAutoBpDetect;
    }

    public boolean isMetricSystem() {
        return metricSystem;
    }

    public boolean is24Hour() {
        return is24Hour;
    }

    public boolean isOpenAutoHeartDetect() {
        return openAutoHeartDetect;
    }

    public boolean isOpenAutoBpDetect() {
        return openAutoBpDetect;
    }

    /**
     * Always returns UNKONW, because this option has no setter.
     */
    public EFunctionStatus getIsOpenSportRemain() {
        return isOpenSportRemain;
    }

    public EFunctionStatus getIsOpenVoiceBpHeart() {
        return isOpenVoiceBpHeart;
    }

    public EFunctionStatus getIsOpenFindPhoneUI() {
        return isOpenFindPhoneUI;
    }

    public EFunctionStatus getIsOpenStopWatch() {
        return isOpenStopWatch;
    }

    public EFunctionStatus getIsOpenSpo2hLowRemind() {
        return isOpenSpo2hLowRemind;
    }

    public EFunctionStatus getIsOpenWearDetectSkin() {
        return isOpenWearDetectSkin;
    }

    public EFunctionStatus getIsOpenAutoHRV() {
        return isOpenAutoHRV;
    }

    /**
     * Accepts any EFunctionStatus, including null or UNKONW, without checking it.
     */
    public void setIsOpenAutoHRV(EFunctionStatus isOpenAutoHRV) {
        this.isOpenAutoHRV = isOpenAutoHRV;
    }

    public EFunctionStatus getIsOpenAutoInCall() {
        return isOpenAutoInCall;
    }

    public EFunctionStatus getIsOpenDisconnectRemind() {
        return isOpenDisconnectRemind;
    }

    public EFunctionStatus getIsOpenSOS() {
        return isOpenSOS;
    }

    /**
     * Works like setIsOpenAutoHRV: it stores the value without any check.
     */
    public void setIsOpenSOS(EFunctionStatus isOpenSOS) {
        this.isOpenSOS = isOpenSOS;
    }
}
