/*
 * Reply to updating a car's new driver: a boolean status, the driver log id and a message, each
 * with a getter and setter.
 */
package com.belmevex.workhour.data.network.model.response;

public class UpdateNewCarDriverResqponse {
    boolean status;
    /**
     * DriverLog_ID is held as a String, so no number parsing happens here.
     */
    String DriverLog_ID;
    String Msg;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getDriverLog_ID() {
        return DriverLog_ID;
    }

    public void setDriverLog_ID(String driverLog_ID) {
        DriverLog_ID = driverLog_ID;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }
}
