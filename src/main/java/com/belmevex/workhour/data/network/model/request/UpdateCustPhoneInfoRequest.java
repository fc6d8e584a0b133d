/*
 * Holds a customer number, a GCM ID, a device IMEI and an int kind, each reachable through a plain
 * getter and setter.
 */
package com.belmevex.workhour.data.network.model.request;

public class UpdateCustPhoneInfoRequest {
    //顧客號碼
    private String custID;
    //gcm id
    private String gcmID;

    //行動裝置 imei
    private String imei;

    /**
     * Plain int that defaults to 0 until setKind is called; the class places no range on it.
     */
    private int kind;

    public String getCustID() {
        return custID;
    }

    public void setCustID(String custID) {
        this.custID = custID;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getGcmID() {
        return gcmID;
    }

    public void setGcmID(String gcmID) {
        this.gcmID = gcmID;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }
}
