/*
 * Reply holder for a same-car check: a boolean status and a driver name, kept under the
 * underscored field Driver_Name.
 */
package com.belmevex.workhour.data.network.model.response;

public class CheckSameCarResqponse {
    boolean status;
    String Driver_Name;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getDriver_Name() {
        return Driver_Name;
    }

    public void setDriver_Name(String driver_Name) {
        Driver_Name = driver_Name;
    }
}
