package com.evmero.protocol.listener.oad;

/**
 * Firmware update check. Fail codes: 13 no version on the server, 14 not newer, 15 no local file
 * (also when its download fails), 16 bad MD5.
 */
public interface OnUpdateCheckListener {
    void onDownLoadOadFile(float progress);

    void onNetVersionInfo(int deviceNumber, String deviceVersion, String des);

    void onCheckSuccess(String oadFileName);

    void onCheckFail(int endState);
}
