// Stand-in for the band SDK's OadInstaller, which flashes a checked firmware file into the band over BLE.
// There is no SDK and no band in OAD mode here, so start() flashes nothing and reports the failure with
// onCheckFail(17); 17 is chosen here (the tree only names 13 to 16).
package com.evmero.protocol.command;

import android.content.Context;

import com.evmero.protocol.listener.oad.OnUpdateCheckListener;
import com.evmero.protocol.model.settings.OadSetting;
import com.evmero.protocol.util.VPLogger;

public class OadInstaller {

    static final int FAIL_NO_OAD_DEVICE = 17;

    private final OadSetting oadSetting;
    private final OnUpdateCheckListener updateListener;

    public OadInstaller(Context context, OadSetting oadSetting, OnUpdateCheckListener updateListener) {
        this.oadSetting = oadSetting;
        this.updateListener = updateListener;
    }

    public void start() {
        VPLogger.i("no device in OAD mode for type " + oadSetting.getDeviceNumber());
        updateListener.onCheckFail(FAIL_NO_OAD_DEVICE);
    }
}
