/*
 * Carries an abnormal-order report: a driver ID, a car order ID, a reason, an int abnormal flag
 * and optional image data. The four-argument constructor fills everything except the image, which
 * is set separately. The flag is stored as an int but read back as a boolean.
 */
package com.belmevex.workhour.data.network.model.request;

public class UpdateAbnormalRequest {
    private int DriverID;
    private int CarOrderID;
    private String AbnormalReason;
    private int IsAbnormal;
    private String ImageData;

    public UpdateAbnormalRequest(){}

    /**
     * ImageData stays null unless setImageData is called afterwards.
     */
    public UpdateAbnormalRequest(int driverId, int carOrderID, String abnormalReason, int isAbnormal) {
        this.DriverID = driverId;
        this.CarOrderID = carOrderID;
        this.AbnormalReason = abnormalReason;
        this.IsAbnormal = isAbnormal;
    }

    public int getDriverID() {
        return DriverID;
    }

    public void setDriverID(int driverID) {
        DriverID = driverID;
    }

    public int getCarOrderID() {
        return CarOrderID;
    }

    public void setCarOrderID(int carOrderID) {
        CarOrderID = carOrderID;
    }

    public String getAbnormalReason() {
        return AbnormalReason;
    }

    public void setAbnormalReason(String abnormalReason) {
        AbnormalReason = abnormalReason;
    }

    public String getImageData() {
        return ImageData;
    }

    public void setImageData(String imageData) {
        ImageData = imageData;
    }

    /**
     * True only when the stored flag is exactly 1. Values 0, 2 or -1 all give false, and the
     * getter returns a boolean while the setter takes an int.
     */
    public boolean getIsAbnormal() {
        return IsAbnormal == 1;
    }

    public void setIsAbnormal(int isAbnormal) {
        IsAbnormal = isAbnormal;
    }
}
