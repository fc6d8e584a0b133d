/*
 * Contract every presenter provides: an init hook and the car-order status update.
 */
package com.belmevex.workhour.activities.base;

public interface IBasePresenter {
    void init();

    void updateCarOrderStatusBase(String driverID, int carOrderID, int status,int GISX,int GISY);
}
