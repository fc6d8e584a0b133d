/*
 * Map presenter that answers every getter from the userData held by BasePresenterImpl. It passes
 * car-order updates unchanged to the base class. It keeps no state of its own, so each call
 * returns what userData holds at that moment.
 */
package com.belmevex.workhour.activities.map;

import com.belmevex.workhour.activities.base.BasePresenterImpl;
import com.belmevex.workhour.data.network.model.response.DispathSettingResponse;

import java.util.Map;

public class MapPresenterImpl extends BasePresenterImpl<IMapView> implements IMapPresnter {

    protected MapPresenterImpl(IMapView iView) {
        super(iView);
    }

    @Override
    public void init() {
        // init is the view's ready signal; the language passed is the user's stored one.
        iView.showMapRedy(userData.getLanguage(), "");
    }

    @Override
    public String getLanguage() {
        return userData.getLanguage();
    }

    @Override
    public String getFuntionRight() {
        return userData.getFunctionRight();
    }

    @Override
    public Map<Integer, DispathSettingResponse> getDispatchSetting() {
        return userData.getMapDispathSettingResponse();
    }

    @Override
    public Map<Integer, DispathSettingResponse> getDispatchSettingStatus() {
        // This map comes from a different userData getter than getDispatchSetting's, though both
        // use the same key and value types.
        return userData.getMapDispathSettingStatusResponse();
    }

    @Override
    public int getDriverID() {
        return userData.getDriverID();
    }

    @Override
    public void updateCarOrderStatus(String driverID, int carOrderID, int dispatchSettingID, int longitudeE6, int latitudeE6) {
        // Forwarded with the same arguments in the same order.
        updateCarOrderStatusBase(driverID, carOrderID, dispatchSettingID, longitudeE6, latitudeE6);
    }
}
