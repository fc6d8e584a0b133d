/*
 * Map presenter contract: the user's language, function rights, driver id and two integer-keyed
 * dispatch-setting maps, plus a car-order status update with E6 coordinates.
 */
package com.belmevex.workhour.activities.map;

import com.belmevex.workhour.activities.base.IBasePresenter;
import com.belmevex.workhour.data.network.model.response.DispathSettingResponse;

import java.util.Map;

public interface IMapPresnter extends IBasePresenter {

    String getLanguage();

    String getFuntionRight();

    Map<Integer, DispathSettingResponse> getDispatchSetting();

    Map<Integer, DispathSettingResponse> getDispatchSettingStatus();

    int getDriverID();

    void updateCarOrderStatus(String driverID,int carOrderID,int dispatchSettingID,int longitudeE6,int latitudeE6);
}
