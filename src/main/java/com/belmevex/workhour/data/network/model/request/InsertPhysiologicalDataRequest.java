/*
 * Holds one upload of measurement readings, such as alcohol concentration, blood pressure, heart
 * rate, slope and temperature, together with the driver, device, car and customer identifiers they
 * belong to. Callers fill it through plain getters and setters. reSet puts nearly every field back
 * to zero, false or an empty string, so one instance can be refilled for the next reading.
 * toString reports only the car number.
 */
package com.belmevex.workhour.data.network.model.request;

/**
 * 飲酒測定中　裝置輸出資料上傳 INPUT MODEL
 */

public class InsertPhysiologicalDataRequest {
    private String carUnicode;
    private int driverID;   //司機ID
    private String deviceID;
    private String driverName;
    private String carNumber;
    private int alcoholConcentration;   //酒精濃度的值
    private boolean isStandard; //是否在合理值
    private int usageCount; //使用次數
    private String driverImage;
    private int checkSlop;
    private int nowSlop;
    private int checkTemp;
    private int nowTemp;
    private String custID;

    /**
     * Boxed Integer, unlike the int driverID, so it can be null; a fresh instance holds null here,
     * but after reSet it holds 0.
     */
    private Integer DriverLog_ID;
    private boolean HaveAlcohol;
    private boolean HaveBloodPressure;
    private int HeartRate ;// 心率值
    private int LowPressure ;// 低壓
    private int HighPressure ;// 高壓
    /**
     * reSet does not touch this field, so it keeps its value across resets until
     * setBAH_UsageCountCmd is called again.
     */
    private String BAH_UsageCountCmd ;
    /**
     * Returns only carNumber. That is null on a new instance that has not been reset and "" after
     * reSet.
     */
    public String toString() {
        return carNumber;
    }

    /**
     * Leaves strings and DriverLog_ID null and numbers and flags zero or false; call reSet to get
     * empty strings instead of nulls.
     */
    public InsertPhysiologicalDataRequest() {
    }


    //起始
    public void reSet() {
        // Clears every field except BAH_UsageCountCmd, so values from an earlier round cannot leak
        // into the next upload.
        this.isStandard = false;
        this.HaveBloodPressure = false;
        this.HaveAlcohol = false;
        this.HighPressure = 0;
        this.LowPressure = 0;
        this.HeartRate = 0;
        this.nowTemp = 0;
        this.checkTemp = 0;
        this.nowSlop = 0;
        this.checkSlop = 0;
        this.usageCount = 0;
        this.alcoholConcentration = 0;
        // The chained assignment sets driverID to 0 first; that int 0 is then boxed into
        // DriverLog_ID, so both read 0 rather than null.
        this.DriverLog_ID = this.driverID = 0;
        this.deviceID = "";
         this.driverImage = "";
         this.carNumber = "";
         this.carUnicode = "";
         this.driverName = "";
         this.custID = "";
    }


    public String getCarUnicode() {
        return carUnicode;
    }

    public void setCarUnicode(String carUnicode) {
        this.carUnicode = carUnicode;
    }

    public int getDriverID() {
        return driverID;
    }

    public void setDriverID(int driverID) {
        this.driverID = driverID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public int getAlcoholConcentration() {
        return alcoholConcentration;
    }

    public void setAlcoholConcentration(int alcoholConcentration) {
        this.alcoholConcentration = alcoholConcentration;
    }

    /**
     * The accessor pair isStandard/setStandard names the bean property "standard" while the field
     * is named isStandard. Mappers that read fields and mappers that read accessors will therefore
     * use different keys.
     */
    public boolean isStandard() {
        return isStandard;
    }

    public void setStandard(boolean standard) {
        isStandard = standard;
    }

    public int getUsageCount() {
        return usageCount;
    }

    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }

    public String getDriverImage() {
        return driverImage;
    }

    public void setDriverImage(String driverImage) {
        this.driverImage = driverImage;
    }

    public int getCheckSlop() {
        return checkSlop;
    }

    public void setCheckSlop(int checkSlop) {
        this.checkSlop = checkSlop;
    }

    public int getNowSlop() {
        return nowSlop;
    }

    public void setNowSlop(int nowSlop) {
        this.nowSlop = nowSlop;
    }

    public int getCheckTemp() {
        return checkTemp;
    }

    public void setCheckTemp(int checkTemp) {
        this.checkTemp = checkTemp;
    }

    public int getNowTemp() {
        return nowTemp;
    }

    public void setNowTemp(int nowTemp) {
        this.nowTemp = nowTemp;
    }

    public String getCustID() {
        return custID;
    }

    public void setCustID(String custID) {
        this.custID = custID;
    }

    /**
     * May return null, because the field is boxed; unboxing it into an int before a value is set
     * or reSet runs throws a NullPointerException.
     */
    public Integer getDriverLog_ID() {
        return DriverLog_ID;
    }

    public void setDriverLog_ID(Integer driverLog_ID) {
        DriverLog_ID = driverLog_ID;
    }

    public boolean isHaveAlcohol() {
        return HaveAlcohol;
    }

    public void setHaveAlcohol(boolean haveAlcohol) {
        HaveAlcohol = haveAlcohol;
    }

    public boolean isHaveBloodPressure() {
        return HaveBloodPressure;
    }

    public void setHaveBloodPressure(boolean haveBloodPressure) {
        HaveBloodPressure = haveBloodPressure;
    }

    public int getHeartRate() {
        return HeartRate;
    }

    public void setHeartRate(int heartRate) {
        HeartRate = heartRate;
    }

    public int getLowPressure() {
        return LowPressure;
    }

    public void setLowPressure(int lowPressure) {
        LowPressure = lowPressure;
    }

    public int getHighPressure() {
        return HighPressure;
    }

    public void setHighPressure(int highPressure) {
        HighPressure = highPressure;
    }

    public String getBAH_UsageCountCmd() {
        return BAH_UsageCountCmd;
    }

    public void setBAH_UsageCountCmd(String BAH_UsageCountCmd) {
        this.BAH_UsageCountCmd = BAH_UsageCountCmd;
    }
}
