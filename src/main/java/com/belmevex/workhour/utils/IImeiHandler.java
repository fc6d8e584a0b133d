package com.belmevex.workhour.utils;

public interface IImeiHandler {
    /**
     * A single method receives both imei and uuid. There is no separate failure callback.
     */
    void onSuccess(String imei, String uuid);
}
