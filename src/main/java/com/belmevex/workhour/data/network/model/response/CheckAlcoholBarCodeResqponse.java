package com.belmevex.workhour.data.network.model.response;

/**
 * Holds one boolean status reply for an alcohol bar code check.
 */
public class CheckAlcoholBarCodeResqponse {
    boolean status;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
