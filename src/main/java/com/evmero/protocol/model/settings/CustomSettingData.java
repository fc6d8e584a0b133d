/*
 * Mutable holder of a custom-settings reply, made of a reply status, booleans, thirteen
 * EFunctionStatus options and an int skin level. Some settings are held twice, as a boolean and as
 * a status, and the metric setting is held three ways. No field has an initializer, so the enums
 * are null and the booleans false until a setter runs.
 */
package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.ECustomStatus;
import com.evmero.protocol.model.enums.EFunctionStatus;

/**
 * Custom settings as the device reported them in a 0xB8 reply.
 */
public class CustomSettingData {
    /**
     * null until setStatus runs; ECustomStatus offers UNKONW, READ_SUCCESS and SETTING_SUCCESS.
     */
    private ECustomStatus status;
    /**
     * haveMetricSystem, metricSystemValue and metricSystem are set independently; nothing here
     * keeps them in agreement, so a reader must know which of them was filled.
     */
    private boolean haveMetricSystem;
    private boolean metricSystemValue;
    private EFunctionStatus metricSystem;
    private boolean is24Hour;
    /**
     * openAutoHeartDetect and autoHeartDetect, like the two BP fields below them, pair a boolean
     * with a status, and each has its own setter.
     */
    private boolean openAutoHeartDetect;
    private EFunctionStatus autoHeartDetect;
    private boolean openAutoBpDetect;
    private EFunctionStatus autoBpDetect;
    /**
     * skinLevel is an int kept beside the skin status; 0 is both its default and a possible value.
     */
    private int skinLevel;
    /**
     * Unlike in CustomSetting, these status fields start as null rather than UNKONW, so callers of
     * their getters must handle null.
     */
    private EFunctionStatus sportOverRemain;
    private EFunctionStatus voiceBpHeart;
    private EFunctionStatus findPhoneUi;
    private EFunctionStatus secondsWatch;
    private EFunctionStatus lowSpo2hRemain;
    private EFunctionStatus skin;
    private EFunctionStatus autoHrv;
    private EFunctionStatus autoIncall;
    private EFunctionStatus disconnectRemind;
    private EFunctionStatus sos;

    public ECustomStatus getStatus() {
        return status;
    }

    public void setStatus(ECustomStatus status) {
        this.status = status;
    }

    public boolean isHaveMetricSystem() {
        return haveMetricSystem;
    }

    public void setHaveMetricSystem(boolean haveMetricSystem) {
        this.haveMetricSystem = haveMetricSystem;
    }

    public boolean isMetricSystemValue() {
        return metricSystemValue;
    }

    public void setMetricSystemValue(boolean metricSystemValue) {
        this.metricSystemValue = metricSystemValue;
    }

    public EFunctionStatus getMetricSystem() {
        return metricSystem;
    }

    public void setMetricSystem(EFunctionStatus metricSystem) {
        this.metricSystem = metricSystem;
    }

    public boolean is24Hour() {
        return is24Hour;
    }

    public void setIs24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    /**
     * Reads the boolean form; the status form, autoHeartDetect, has a setter but no getter here.
     */
    public boolean isOpenAutoHeartDetect() {
        return openAutoHeartDetect;
    }

    public void setOpenAutoHeartDetect(boolean openAutoHeartDetect) {
        this.openAutoHeartDetect = openAutoHeartDetect;
    }

    public void setAutoHeartDetect(EFunctionStatus autoHeartDetect) {
        this.autoHeartDetect = autoHeartDetect;
    }

    public void setOpenAutoBpDetect(boolean openAutoBpDetect) {
        this.openAutoBpDetect = openAutoBpDetect;
    }

    /**
     * Returns null until setAutoBpDetect runs.
     */
    public EFunctionStatus getAutoBpDetect() {
        return autoBpDetect;
    }

    public void setAutoBpDetect(EFunctionStatus autoBpDetect) {
        this.autoBpDetect = autoBpDetect;
    }

    public int getSkinLevel() {
        return skinLevel;
    }

    public void setSkinLevel(int skinLevel) {
        this.skinLevel = skinLevel;
    }

    public EFunctionStatus getSportOverRemain() {
        return sportOverRemain;
    }

    public void setSportOverRemain(EFunctionStatus sportOverRemain) {
        this.sportOverRemain = sportOverRemain;
    }

    public EFunctionStatus getVoiceBpHeart() {
        return voiceBpHeart;
    }

    public void setVoiceBpHeart(EFunctionStatus voiceBpHeart) {
        this.voiceBpHeart = voiceBpHeart;
    }

    public EFunctionStatus getFindPhoneUi() {
        return findPhoneUi;
    }

    public void setFindPhoneUi(EFunctionStatus findPhoneUi) {
        this.findPhoneUi = findPhoneUi;
    }

    public EFunctionStatus getSecondsWatch() {
        return secondsWatch;
    }

    public void setSecondsWatch(EFunctionStatus secondsWatch) {
        this.secondsWatch = secondsWatch;
    }

    public void setLowSpo2hRemain(EFunctionStatus lowSpo2hRemain) {
        this.lowSpo2hRemain = lowSpo2hRemain;
    }

    public EFunctionStatus getSkin() {
        return skin;
    }

    public void setSkin(EFunctionStatus skin) {
        this.skin = skin;
    }

    public void setAutoHrv(EFunctionStatus autoHrv) {
        this.autoHrv = autoHrv;
    }

    public void setAutoIncall(EFunctionStatus autoIncall) {
        this.autoIncall = autoIncall;
    }

    public void setDisconnectRemind(EFunctionStatus disconnectRemind) {
        this.disconnectRemind = disconnectRemind;
    }

    /**
     * Returns null until setSOS runs, whereas CustomSetting.getIsOpenSOS defaults to UNKONW.
     */
    public EFunctionStatus getSOS() {
        return sos;
    }

    public void setSOS(EFunctionStatus sos) {
        this.sos = sos;
    }
}
