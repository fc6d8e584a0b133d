/*
 * Holds a device type number with its release and test firmware version strings, set once by the
 * constructor and only read afterwards.
 */
package com.evmero.protocol.model.settings;

/**
 * The connected device's type number and firmware versions, for the firmware update check.
 */
public class OadSetting {
    private int deviceNumber;
    private String deviceVersion;
    private String deviceTestVersion;

    /**
     * Nothing is checked here, so null or empty version strings are stored exactly as passed.
     */
    public OadSetting(int deviceNumber, String deviceVersion, String deviceTestVersion) {
        this.deviceNumber = deviceNumber;
        this.deviceVersion = deviceVersion;
        this.deviceTestVersion = deviceTestVersion;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getDeviceTestVersion() {
        return deviceTestVersion;
    }
}
