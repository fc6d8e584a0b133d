/*
 * Callbacks driven by the dispatch presenter. It renders orders into the not-finished and finished
 * lists, each given the setting map keyed by fID, the status map keyed by sequence and the finish
 * status ID. It also lets the presenter trigger an order reload and close a dialog.
 */
package com.belmevex.workhour.activities.dispath;

import com.belmevex.workhour.activities.base.IBaseView;
import com.belmevex.workhour.data.network.model.response.CarOrderResponse;
import com.belmevex.workhour.data.network.model.response.DispathSettingResponse;

import java.util.List;
import java.util.Map;

public interface IDispathView extends IBaseView {

    /**
     * 未完成時的顯示
     */
    void showNotFinish(List<CarOrderResponse> response,Map<Integer, DispathSettingResponse> mapDispathSetting, Map<Integer, DispathSettingResponse> mapDispathSettingStatus, int statusFinish,int isScroll);

    /**
     * 完成時的顯示
     */
    void showFinish(List<CarOrderResponse> response,Map<Integer, DispathSettingResponse> mapDispathSetting, Map<Integer, DispathSettingResponse> mapDispathSettingStatus, int statusFinish,int isScroll);


    /**
     * Called by DispathPresenterImpl once the settings have loaded, with type 3 and isScroll 0.
     */
    void getDispatchCarOrderByDriverID(int type,int isScroll);


    /**
     * Closes the dialog that is used instead of the progress indicator when a load had a nonzero
     * isScroll.
     */
    void hideDialog();
}
