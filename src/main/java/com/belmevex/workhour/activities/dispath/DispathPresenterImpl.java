/*
 * Presenter for the dispatch screen: it loads dispatch settings, then car orders, and sends order
 * status and sequence updates through the network helper, reporting to the view in each callback.
 * getDispatchSetting must run first, because it caches the settings list and two lookup maps in
 * userData and then asks the view to load orders with type 3. The order callbacks read those
 * cached settings to work out the finish status and render. Progress is shown before each request
 * and hidden in its callback, except for loads with a nonzero isScroll, which close a dialog
 * instead.
 */
package com.belmevex.workhour.activities.dispath;

import com.belmevex.workhour.activities.base.BasePresenterImpl;
import com.belmevex.workhour.data.network.INetworkResponse;
import com.belmevex.workhour.data.network.model.response.CarOrderResponse;
import com.belmevex.workhour.data.network.model.response.DispathSettingResponse;
import com.belmevex.workhour.data.network.model.response.ModifyResqponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DispathPresenterImpl extends BasePresenterImpl<IDispathView> implements IDispathPresenter {


    protected DispathPresenterImpl(IDispathView iView) {
        super(iView);
    }

    /**
     * Fetches car orders for a driver and date, filtered by the given statuses. type 1 renders
     * only the not-finished list, 2 only the finished list, and any other value renders both.
     * isScroll 0 shows and later hides the progress indicator; any other value skips it and closes
     * a dialog at the end. The view always receives 0 as its last argument, whatever isScroll was
     * passed in.
     */
    @Override
    public void getDispatchCarOrderByDriverID(String driverID, String date, List<Integer> lstStatus, int type,int isScroll) {
        if (isScroll == 0) {
            iView.showProgress();
        }
        dataManager.getNetworkHelper().requestGetDispatchCarOrderByDriverID(driverID,date, lstStatus, new INetworkResponse<List<CarOrderResponse>>() {
            @Override
            public void data(List<CarOrderResponse> response, String msg) {
                // A null response is still handed to the view below; only the log line differs.
                if (response != null) {
                    System.out.println("######################################getDispatchCarOrderByDriverID END" + response.size() + "|type:" + type);
                } else {
                    System.out.println("getDispatchCarOrderByDriverID Fail:" + msg + "|type:" + type);
                }

                // Worked out again on every callback from the cached settings list, so
                // getDispatchSetting must have stored that list before any order query returns.
                int statusFinish = getStatusFinish(userData.getLstDispathSettingResponse());

                if (type == 1) {
                    iView.showNotFinish(response, userData.getMapDispathSettingResponse(), userData.getMapDispathSettingStatusResponse(), statusFinish,0);
                } else if (type == 2) {
                    iView.showFinish(response, userData.getMapDispathSettingResponse(), userData.getMapDispathSettingStatusResponse(), statusFinish,0);
                } else {
                    //兩邊都查時 都更新
                    iView.showNotFinish(response, userData.getMapDispathSettingResponse(), userData.getMapDispathSettingStatusResponse(), statusFinish,0);
                    iView.showFinish(response, userData.getMapDispathSettingResponse(), userData.getMapDispathSettingStatusResponse(), statusFinish,0);
                }

                if (isScroll == 0) {
                    iView.hideProgress();
                }else {
                    iView.hideDialog();
                }
            }
        });
    }

    /**
     * 取得DispathSetting最大的Sequence狀態(工作狀態完成)的ID
     */
    public int getStatusFinish(List<DispathSettingResponse> lstDispathSettingResponse) {
        // Considers only type 2 entries with isShow 1 and keeps the fID of the one with the
        // largest sequence. The comparison is strict, so on a tie the first entry wins: sequences
        // 1 (fID 10), 3 (fID 12) and 3 (fID 15) give 12. It returns -1 when no entry qualifies,
        // including for an empty list.
        int tmp_fid = -1;
        int tmp_sequence = -1;
        for (DispathSettingResponse dispathSettingResponse : lstDispathSettingResponse) {
            if (dispathSettingResponse.getType() == 2 && dispathSettingResponse.getIsShow() == 1) {
                //找最大的Sequence
                if (dispathSettingResponse.getSequence() > tmp_sequence) {
                    tmp_sequence = dispathSettingResponse.getSequence();
                    tmp_fid = dispathSettingResponse.getfID();
                }
            }
        }
        return tmp_fid;
    }

    @Override
    public void getDispatchSetting(String driverID) {
        // The driver ID is stored only when it is non-null, non-empty and not the literal text
        // "null". Any other non-numeric text makes parseInt throw before the request starts.
        if (driverID != null && !"".equals(driverID) && !"null".equals(driverID)) {
            userData.setDriverID(Integer.parseInt(driverID));
        }

        iView.showProgress();
        dataManager.getNetworkHelper().getDispatchSetting(driverID,new INetworkResponse<List<DispathSettingResponse>>() {
            @Override
            public void data(List<DispathSettingResponse> response, String msg) {
                if (response != null) {
                    userData.setLstDispathSettingResponse(response);

                    // The fID map lets rows look up any setting by its ID. The status map holds
                    // only type 2 settings keyed by sequence, so if two status settings share a
                    // sequence, only the later one is kept.
                    Map<Integer, DispathSettingResponse> mapDispathSettingResponse = new HashMap<>();
                    Map<Integer, DispathSettingResponse> mapDispathSettingStatusResponse = new HashMap<>();
                    for (DispathSettingResponse p : response) {
                        mapDispathSettingResponse.put(p.getfID(), p);
                        if (p.getType() == 2) {
                            mapDispathSettingStatusResponse.put(p.getSequence(), p);
                        }
                    }
                    userData.setMapDispathSettingResponse(mapDispathSettingResponse);
                    userData.setMapDispathSettingStatusResponse(mapDispathSettingStatusResponse);

                    System.out.println("######################################getDispatchSetting END" + response.size());

                    // Chains straight into the order load with type 3 (both lists) and isScroll 0,
                    // so the settings are cached before any orders render.
                    iView.getDispatchCarOrderByDriverID(3,0);
                    iView.hideProgress();
                } else {
                    // On failure nothing is cached and no orders are requested.
                    System.out.println("getDispatchSetting Fail");
                    iView.hideProgress();
                }
            }
        });
    }

    @Override
    public void updateCarOrderStatus(String driverID, int carOrderID, int dispatchSettingID, int longitudeE6, int latitudeE6) {
        // Sends one order's new dispatch-setting status together with the two coordinates. Only a
        // failure is shown to the user; success is just logged, and this method does not reload
        // the order lists itself.
        iView.showProgress();
        dataManager.getNetworkHelper().requestUpdateCarOrderStatus(driverID, carOrderID, dispatchSettingID, longitudeE6, latitudeE6, new INetworkResponse<ModifyResqponse>() {
            @Override
            public void data(ModifyResqponse response, String msg) {
                if (response != null) {
                    System.out.println("updateCustPhoneInfo sucsess: " + response);
                } else {
                    System.out.println("updateCustPhoneInfo fail: " + msg);
                    iView.showMessage("UpdateCarOrderStatus Fail:" + msg);
                }
                iView.hideProgress();
            }
        });
    }

    @Override
    public void setLanguageFuntionRight(String language, String funtionRight) {
        // Writes both values into userData with no validation and no network call.
        userData.setLanguage(language);
        userData.setFunctionRight(funtionRight);
    }

    @Override
    public void updateDispatchCarOrderSequence(List<CarOrderResponse> lstCarOrderResponse) {
        // Sends the whole given list in one request. A failure shows a message to the user;
        // success is only logged.
        iView.showProgress();
        dataManager.getNetworkHelper().requestUpdateDispatchCarOrderSequence(lstCarOrderResponse, new INetworkResponse<ModifyResqponse>() {
            @Override
            public void data(ModifyResqponse response, String msg) {
                if (response != null) {
                    System.out.println("updateDispatchCarOrderSequence sucsess: " + response);
                } else {
                    System.out.println("updateDispatchCarOrderSequence fail: " + msg);
                    iView.showMessage("UpdateDispatchCarOrderSequence Fail:" + msg);
                }
                iView.hideProgress();
            }
        });
    }

    @Override
    public void getDispatchCarOrderByTimeAndLocation(String driverID, String date, int type,int isScroll) {
        if (isScroll == 0) {
            iView.showProgress();
        }
        dataManager.getNetworkHelper().requestGetDispatchCarOrderByTimeAndLocation(driverID,date,new INetworkResponse<List<CarOrderResponse>>() {
            @Override
            public void data(List<CarOrderResponse> response, String msg) {
                if (response != null) {
                    System.out.println("######################################getDispatchCarOrderByDriverID END" + response.size() + "|type:" + type);
                } else {
                    System.out.println("getDispatchCarOrderByTimeAndLocation Fail:" + msg + "|type:" + type);
                }

                int statusFinish = getStatusFinish(userData.getLstDispathSettingResponse());

                if (type == 1) {
                    iView.showNotFinish(response, userData.getMapDispathSettingResponse(), userData.getMapDispathSettingStatusResponse(), statusFinish,1);
                } else if (type == 2) {
                    iView.showFinish(response, userData.getMapDispathSettingResponse(), userData.getMapDispathSettingStatusResponse(), statusFinish,1);
                } else {
                    //兩邊都查時 都更新
                    iView.showNotFinish(response, userData.getMapDispathSettingResponse(), userData.getMapDispathSettingStatusResponse(), statusFinish,1);
                    iView.showFinish(response, userData.getMapDispathSettingResponse(), userData.getMapDispathSettingStatusResponse(), statusFinish,1);
                }

                if (isScroll == 0) {
                    iView.hideProgress();
                } else {
                    iView.hideDialog();
                }
            }
        });
    }

}
