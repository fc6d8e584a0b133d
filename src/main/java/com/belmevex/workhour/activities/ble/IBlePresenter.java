/*
 * Declares the two entry points a presenter exposes: raw packet text and device name.
 */
package com.belmevex.workhour.activities.ble;

import com.belmevex.workhour.activities.base.IBasePresenter;

public interface IBlePresenter extends IBasePresenter {

    void processData(String str);

    void setDeviceName(String name);
}
