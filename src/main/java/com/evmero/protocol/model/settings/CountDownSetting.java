/*
 * Immutable countdown request made of an ID, a second count and two flags, all fixed by the
 * constructor and read through getters.
 */
package com.evmero.protocol.model.settings;

/**
 * A countdown to set on the device. testByWatch false means the app runs the countdown.
 */
public class CountDownSetting {
    private int countDownID;
    private int countDownSecond;
    private boolean testByWatch;
    private boolean openWatchUI;

    /**
     * Stores its arguments as given, with no check that the ID or the seconds are non-negative;
     * both flags are kept exactly as passed.
     */
    public CountDownSetting(int countDownID, int countDownSecond, boolean testByWatch, boolean openWatchUI) {
        this.countDownID = countDownID;
        this.countDownSecond = countDownSecond;
        this.testByWatch = testByWatch;
        this.openWatchUI = openWatchUI;
    }

    public int getCountDownID() {
        return countDownID;
    }

    public int getCountDownSecond() {
        return countDownSecond;
    }

    public boolean isTestByWatch() {
        return testByWatch;
    }

    public boolean isOpenWatchUI() {
        return openWatchUI;
    }
}
