/*
 * Mutable record of what the device supports, made of twenty-four EFunctionStatus flags and five
 * int values. The int values start at 0, and each setter simply overwrites its field. Only eleven
 * fields have getters, so the other fields can be written here but cannot be read back through
 * this class.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EFunctionStatus;

/**
 * Functions the device supports, filled frame by frame by FunctionSupportHandler.
 * A function not reported yet stays UNKONW.
 */
public class FunctionDeviceSupportData {
    /**
     * A default of UNKONW rather than null lets a reader tell a flag that was never set from one
     * set to UNSUPPORT or SUPPORT_CLOSE, and it spares callers a null check.
     */
    private EFunctionStatus bp = EFunctionStatus.UNKONW;
    private EFunctionStatus drink = EFunctionStatus.UNKONW;
    private EFunctionStatus longseat = EFunctionStatus.UNKONW;
    private EFunctionStatus heartWaring = EFunctionStatus.UNKONW;
    private EFunctionStatus weChatSport = EFunctionStatus.UNKONW;
    private EFunctionStatus camera = EFunctionStatus.UNKONW;
    private EFunctionStatus fatigue = EFunctionStatus.UNKONW;
    /**
     * The three spo2H flags are independent: support for spo2H says nothing about the adjuster
     * flag or the breath-break flag, and each has its own setter.
     */
    private EFunctionStatus spo2H = EFunctionStatus.UNKONW;
    private EFunctionStatus spo2HAdjuster = EFunctionStatus.UNKONW;
    private EFunctionStatus spo2HBreathBreak = EFunctionStatus.UNKONW;
    private EFunctionStatus nightTurnSetting = EFunctionStatus.UNKONW;
    private EFunctionStatus women = EFunctionStatus.UNKONW;
    private EFunctionStatus angioAdjuster = EFunctionStatus.UNKONW;
    private EFunctionStatus alarm2 = EFunctionStatus.UNKONW;
    /**
     * screenLight and screenLightTime are two separate flags, and nothing in this class links
     * them.
     */
    private EFunctionStatus screenLight = EFunctionStatus.UNKONW;
    private EFunctionStatus newCalcSport = EFunctionStatus.UNKONW;
    private EFunctionStatus heartDetect = EFunctionStatus.UNKONW;
    private EFunctionStatus countDown = EFunctionStatus.UNKONW;
    private EFunctionStatus hidFuction = EFunctionStatus.UNKONW;
    private EFunctionStatus screenStyleFunction = EFunctionStatus.UNKONW;
    private EFunctionStatus beathFunction = EFunctionStatus.UNKONW;
    private EFunctionStatus hrvFunction = EFunctionStatus.UNKONW;
    private EFunctionStatus sportModel = EFunctionStatus.UNKONW;
    private EFunctionStatus screenLightTime = EFunctionStatus.UNKONW;
    /**
     * The ints have no unknown marker: 0 is both their default and a possible reported value, so
     * an unset length cannot be told apart from a reported zero.
     */
    private int allMsgLength;
    private int contactMsgLength;
    private int wathcDay;
    /**
     * screenstyle is an int value kept apart from the screenStyleFunction flag, and setting one
     * leaves the other unchanged.
     */
    private int screenstyle;
    private int sportmodelday;

    /**
     * Returns UNKONW until setBp is called; it never returns null unless null was passed in.
     */
    public EFunctionStatus getBp() {
        return bp;
    }

    public void setBp(EFunctionStatus bp) {
        this.bp = bp;
    }

    public EFunctionStatus getDrink() {
        return drink;
    }

    public void setDrink(EFunctionStatus drink) {
        this.drink = drink;
    }

    public EFunctionStatus getLongseat() {
        return longseat;
    }

    public void setLongseat(EFunctionStatus longseat) {
        this.longseat = longseat;
    }

    public void setHeartWaring(EFunctionStatus heartWaring) {
        this.heartWaring = heartWaring;
    }

    public void setWeChatSport(EFunctionStatus weChatSport) {
        this.weChatSport = weChatSport;
    }

    public void setCamera(EFunctionStatus camera) {
        this.camera = camera;
    }

    public void setFatigue(EFunctionStatus fatigue) {
        this.fatigue = fatigue;
    }

    public EFunctionStatus getSpo2H() {
        return spo2H;
    }

    public void setSpo2H(EFunctionStatus spo2H) {
        this.spo2H = spo2H;
    }

    public EFunctionStatus getSpo2HAdjuster() {
        return spo2HAdjuster;
    }

    public void setSpo2HAdjuster(EFunctionStatus spo2HAdjuster) {
        this.spo2HAdjuster = spo2HAdjuster;
    }

    public void setSpo2HBreathBreak(EFunctionStatus spo2HBreathBreak) {
        this.spo2HBreathBreak = spo2HBreathBreak;
    }

    public void setNightTurnSetting(EFunctionStatus nightTurnSetting) {
        this.nightTurnSetting = nightTurnSetting;
    }

    public void setWomen(EFunctionStatus women) {
        this.women = women;
    }

    public void setAngioAdjuster(EFunctionStatus angioAdjuster) {
        this.angioAdjuster = angioAdjuster;
    }

    public void setAlarm2(EFunctionStatus alarm2) {
        this.alarm2 = alarm2;
    }

    public void setScreenLight(EFunctionStatus screenLight) {
        this.screenLight = screenLight;
    }

    public void setNewCalcSport(EFunctionStatus newCalcSport) {
        this.newCalcSport = newCalcSport;
    }

    /**
     * Like every flag getter here, this returns UNKONW until the matching setter runs.
     */
    public EFunctionStatus getHeartDetect() {
        return heartDetect;
    }

    public void setHeartDetect(EFunctionStatus heartDetect) {
        this.heartDetect = heartDetect;
    }

    public EFunctionStatus getCountDown() {
        return countDown;
    }

    public void setCountDown(EFunctionStatus countDown) {
        this.countDown = countDown;
    }

    public void setHidFuction(EFunctionStatus hidFuction) {
        this.hidFuction = hidFuction;
    }

    /**
     * Reads only the flag; the int style number comes from getScreenstyle, which returns 0 until
     * it is set.
     */
    public EFunctionStatus getScreenStyleFunction() {
        return screenStyleFunction;
    }

    public void setScreenStyleFunction(EFunctionStatus screenStyleFunction) {
        this.screenStyleFunction = screenStyleFunction;
    }

    public void setBeathFunction(EFunctionStatus beathFunction) {
        this.beathFunction = beathFunction;
    }

    public void setHrvFunction(EFunctionStatus hrvFunction) {
        this.hrvFunction = hrvFunction;
    }

    public void setSportModel(EFunctionStatus sportModel) {
        this.sportModel = sportModel;
    }

    public void setScreenLightTime(EFunctionStatus screenLightTime) {
        this.screenLightTime = screenLightTime;
    }

    /**
     * Returns 0 until setAllMsgLength runs, and no bound is applied to the stored value.
     */
    public int getAllMsgLength() {
        return allMsgLength;
    }

    public void setAllMsgLength(int allMsgLength) {
        this.allMsgLength = allMsgLength;
    }

    /**
     * Works like getAllMsgLength: it returns 0 until set, and the value is stored without a bound.
     */
    public int getContactMsgLength() {
        return contactMsgLength;
    }

    public void setContactMsgLength(int contactMsgLength) {
        this.contactMsgLength = contactMsgLength;
    }

    public void setWathcDay(int wathcDay) {
        this.wathcDay = wathcDay;
    }

    public int getScreenstyle() {
        return screenstyle;
    }

    public void setScreenstyle(int screenstyle) {
        this.screenstyle = screenstyle;
    }

    /**
     * Takes any int; like the other int setters, it stores the value with no range check.
     */
    public void setSportmodelday(int sportmodelday) {
        this.sportmodelday = sportmodelday;
    }
}
