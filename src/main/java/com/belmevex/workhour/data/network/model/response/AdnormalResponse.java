/*
 * Plain holder for one abnormal-report record. It has no annotations, so any mapping by field name
 * uses these capitalized names as they stand.
 */
package com.belmevex.workhour.data.network.model.response;

public class AdnormalResponse {
    String CustID;
    int CarOrderID;
    /**
     * IsAbnormal is held as an int and has only a setter. CustID likewise can be set but not read
     * back here.
     */
    int IsAbnormal;
    String AbnormalReason;
    /**
     * ImageData is a String with both accessors, so image content travels here as text.
     */
    String ImageData;

    public void setCustID(String custID) {
        CustID = custID;
    }

    public int getCarOrderID() {
        return CarOrderID;
    }

    public void setCarOrderID(int carOrderID) {
        CarOrderID = carOrderID;
    }

    public void setIsAbnormal(int isAbnormal) {
        IsAbnormal = isAbnormal;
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
}
