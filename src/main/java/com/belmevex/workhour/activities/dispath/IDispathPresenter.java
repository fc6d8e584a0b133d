/*
 * Operations the dispatch screen asks of its presenter: load the dispatch settings, load car
 * orders by driver and status or by time and location, update one order's status, save a new order
 * sequence, and store the language and function rights.
 */
package com.belmevex.workhour.activities.dispath;

import com.belmevex.workhour.activities.base.IBasePresenter;
import com.belmevex.workhour.data.network.model.response.CarOrderResponse;

import java.util.List;

public interface IDispathPresenter extends IBasePresenter {

    /**
     * In DispathPresenterImpl, type selects the list to refresh (1 not finished, 2 finished,
     * anything else both), and isScroll 0 uses the progress indicator rather than the dialog.
     */
    void getDispatchCarOrderByDriverID(String driverID, String date, List<Integer> lstStatus, int type,int isScroll);

    void getDispatchSetting(String driverID);

    void updateCarOrderStatus(String driverID,int carOrderID,int dispatchSettingID,int longitudeE6,int latitudeE6);

    void setLanguageFuntionRight(String language, String funtionRight);

    void updateDispatchCarOrderSequence(List<CarOrderResponse> lstCarOrderResponse);

    void getDispatchCarOrderByTimeAndLocation(String driverID, String date, int type, int isScroll);
}
