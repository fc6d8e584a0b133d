package com.belmevex.workhour.activities.map;

import com.belmevex.workhour.activities.base.BasePresenterImpl;
import com.belmevex.workhour.data.network.INetworkResponse;
import com.belmevex.workhour.data.network.model.response.DispathSettingResponse;
import com.belmevex.workhour.data.network.model.response.ModifyResqponse;

import java.util.Map;

public class MapPresenterImpl extends BasePresenterImpl<IMapView> implements IMapPresnter {

    protected MapPresenterImpl(IMapView iView) {
        super(iView);
    }

    @Override
    public void init() {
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
        return userData.getMapDispathSettingStatusResponse();
    }

    @Override
    public int getDriverID() {
        return userData.getDriverID();
    }

    @Override
    public void updateCarOrderStatus(String userID, int scheduleID, int dispatchSettingID, int direction, int localStatusSetting) {
        iView.showProgress();
        dataManager.getNetworkHelper().requestUpdateCarOrderStatus(userID, scheduleID, dispatchSettingID, direction, localStatusSetting, new INetworkResponse<ModifyResqponse>() {
            @Override
            public void data(ModifyResqponse response, String msg) {
                if (response != null) {
                    System.out.println("updateCustPhoneInfo sucsess: " + response);
                } else {
                    System.out.println("updateCustPhoneInfo fail: " + msg);
                }
                iView.hideProgress();
            }
        });
    }
}
