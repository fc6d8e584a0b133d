/*
 * Contract the detail screen uses to read the current history record, its image variant, the
 * language, the function-right string and the device ID from its presenter.
 */
package com.belmevex.workhour.activities.detail;

import com.belmevex.workhour.activities.base.IBasePresenter;
import com.belmevex.workhour.data.network.model.response.HistoryResponse;

public interface IDetailPresenter extends IBasePresenter {

    HistoryResponse getCurrentHistoryResponse();

    HistoryResponse getCurrentHistoryResponse_image();

    String getLanguage();

    String getFuntionRight();

    String getDeviceID();

}
