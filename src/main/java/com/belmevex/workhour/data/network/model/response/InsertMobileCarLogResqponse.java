/*
 * Reply to inserting a mobile car log: a boolean status and a message, where Msg has no getter.
 */
package com.belmevex.workhour.data.network.model.response;

public class InsertMobileCarLogResqponse {
    boolean status;
    String Msg;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }
}
