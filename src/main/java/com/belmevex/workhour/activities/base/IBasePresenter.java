package com.belmevex.workhour.activities.base;

/**
 * Presenter contract that each BaseActivity creates through getPresenterImpl.
 */
public interface IBasePresenter {
    void init();

    void updateCarOrderStatusBase(String carOrderNo, int carOrderStatus, int status,int resetPkg,int resetReset);
}
