package com.evmero.protocol.config;

import android.content.Context;

/**
 * User and data settings for reading five-minute records, in memory: the stride in cm, whether
 * kcal is worked out from the steps, and whether the device sends the compact record layout.
 */
public class SettingManager {
    private static SettingManager instance;

    private int stride = 70;
    private boolean calcKcal = false;
    private boolean compactDataEnabled = false;

    private SettingManager() {
    }

    public static synchronized SettingManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    public int getStride() {
        return stride;
    }

    public boolean isCalcKcal() {
        return calcKcal;
    }

    public boolean isCompactDataEnabled() {
        return compactDataEnabled;
    }
}
