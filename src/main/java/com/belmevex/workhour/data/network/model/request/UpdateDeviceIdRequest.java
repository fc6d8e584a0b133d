/*
 * Request body with three Gson-exposed fields, filled through setters after the empty constructor.
 */
package com.belmevex.workhour.data.network.model.request;

import com.google.gson.annotations.Expose;

public class UpdateDeviceIdRequest {
    @Expose
    private String deviceId;
    @Expose
    private String deviceType;
    @Expose
    private String userId;

    /**
     * There are no getters, so only serialization reads the values, and any field left unset stays
     * null.
     */
    public UpdateDeviceIdRequest() {
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
