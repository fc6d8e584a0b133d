/*
 * A single process-wide instance holds one CustomSettingData reference and one
 * FunctionDeviceSupportData reference. Each save method replaces its reference, and each getter
 * returns whatever was saved last.
 */
package com.evmero.protocol.manager;

import android.content.Context;

import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.model.settings.CustomSettingData;

/**
 * Keeps the last custom settings and function support the device reported, in memory.
 */
public class DataCacheManager {
    private static DataCacheManager instance;

    /**
     * Both fields are null until their save method runs, so the getters can return null; a save
     * stores the caller's object itself, so later changes to that object show here.
     */
    private CustomSettingData customSettingData;
    private FunctionDeviceSupportData functionSupportData;

    private DataCacheManager() {
    }

    /**
     * Creates the one instance lazily on the first call; synchronized so that two threads cannot
     * each create one.
     */
    public static synchronized DataCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataCacheManager();
        }
        return instance;
    }

    public void saveCustomSettingData(CustomSettingData customSettingData) {
        this.customSettingData = customSettingData;
    }

    public CustomSettingData getCustomSettingData() {
        return customSettingData;
    }

    public void saveFunctionSupportData(FunctionDeviceSupportData functionSupportData) {
        this.functionSupportData = functionSupportData;
    }

    public FunctionDeviceSupportData getFunctionSupportData() {
        return functionSupportData;
    }
}
