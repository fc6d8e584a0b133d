package com.evmero.protocol.manager;

import android.content.Context;

/**
 * Feature switches of the protocol, in memory. Fatigue frames are parsed only when fatigue is
 * enabled; it is off until set.
 */
public class SettingManager {
    private static SettingManager instance;

    private boolean fatigueEnabled = false;

    private SettingManager() {
    }

    public static synchronized SettingManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    public boolean isFatigueEnabled() {
        return fatigueEnabled;
    }

    public void setFatigueEnabled(boolean fatigueEnabled) {
        this.fatigueEnabled = fatigueEnabled;
    }
}
