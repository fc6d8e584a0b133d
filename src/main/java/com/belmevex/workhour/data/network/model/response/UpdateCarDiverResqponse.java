/*
 * Holds the result of a car and driver update: a boolean status, a driver log ID, a driver, a car
 * number and a message. The fields are package-private and each also has a plain getter and
 * setter.
 */
package com.belmevex.workhour.data.network.model.response;

public class UpdateCarDiverResqponse {
    boolean status;
    /**
     * A String here, while InsertPhysiologicalDataRequest keeps DriverLog_ID as an Integer, so
     * moving the value between them needs a conversion.
     */
    String DriverLog_ID;
    String Car_Driver;
    String Car_Number;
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

    public String getCar_Driver() {
        return Car_Driver;
    }

    public void setCar_Driver(String car_Driver) {
        Car_Driver = car_Driver;
    }

    public String getCar_Number() {
        return Car_Number;
    }

    public void setCar_Number(String car_Number) {
        Car_Number = car_Number;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }
}
