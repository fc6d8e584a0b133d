/*
 * Plain holder of six string fields describing one firmware file, with getters, setters and a
 * toString.
 */
package com.evmero.protocol.model;

/**
 * Firmware version entry from the update server.
 */
public class OadFileBean {
    private String deviceNumber;
    private String downUrl;
    private String deviceVersion;
    /**
     * size stays a string as received, and nothing here parses it into a number or checks md5
     * against any file content.
     */
    private String size;
    private String md5;
    private String des;

    @Override
    public String toString() {
        // Lists deviceNumber and deviceVersion before downUrl rather than in field order; null
        // fields print as the text null.
        return "OadFileBean{deviceNumber=" + deviceNumber + ", deviceVersion=" + deviceVersion + ", downUrl=" + downUrl
                + ", size=" + size + ", md5=" + md5 + ", des=" + des + "}";
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
