/*
 * Base presenter that holds its view, the shared DataManager and UserData instances, and a common
 * car-order status update. The constructor points DataManager at the view's context, so the view
 * must return a usable context while the presenter is being built. updateCarOrderStatusBase shows
 * progress and sends the request through the network helper. When the response arrives it logs the
 * result, tells the view about a failure, and hides progress.
 */
package com.belmevex.workhour.activities.base;

import com.belmevex.workhour.data.DataManager;
import com.belmevex.workhour.data.global.UserData;
import com.belmevex.workhour.data.network.INetworkResponse;
import com.belmevex.workhour.data.network.model.response.ModifyResqponse;

public class BasePresenterImpl<T extends IBaseView> implements IBasePresenter {
    protected DataManager dataManager;
    protected T iView;
    protected UserData userData;

    protected BasePresenterImpl(T iView) {
        this.iView = iView;
        dataManager = DataManager.getInstance();
        // DataManager is a single shared instance, so each new presenter replaces its context with
        // this view's context.
        dataManager.setContext(iView.getContext());
        userData = UserData.getInstance();
    }

    @Override
    public void init() {

    }

    @Override
    public void updateCarOrderStatusBase(String driverID, int carOrderID, int status,int GISX,int GISY) {

        // Progress is hidden in the callback on both success and failure, so each request pairs
        // one show with one hide; a failure is also told.
        iView.showProgress();
        System.out.println("updateCustPhoneInfo START");
        dataManager.getNetworkHelper().requestUpdateCarOrderStatus(driverID, carOrderID, status,GISX,GISY,new INetworkResponse<ModifyResqponse>() {
            @Override
            public void data(ModifyResqponse mainResqponse, String errMsg) {
                // Only a non-null response counts as success; its content is just logged.
                if(mainResqponse != null) {
                    System.out.println("updateCustPhoneInfo Map sucsess: " + mainResqponse);
                } else {
                    System.out.println("updateCustPhoneInfo Map fail: " + errMsg);
                    iView.showMessage("UpdateCarOrderStatus Fail:" + errMsg);
                }
                iView.hideProgress();
            }
        });
    }

}
