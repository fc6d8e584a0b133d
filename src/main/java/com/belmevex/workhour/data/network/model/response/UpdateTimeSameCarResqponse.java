/*
 * Reply to a same-car time update: a boolean status and a message, each readable and settable.
 */
package com.belmevex.workhour.data.network.model.response;

public class UpdateTimeSameCarResqponse {
    boolean status;
    String Msg;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }
}
