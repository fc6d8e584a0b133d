/*
 * Gives the detail screen data read from the shared userData store: the current history record, an
 * image variant of it, the language, the function-right string and a device name. Only the image
 * getter touches the view, showing the progress indicator before it returns.
 */
package com.belmevex.workhour.activities.detail;

import com.belmevex.workhour.activities.base.BasePresenterImpl;
import com.belmevex.workhour.data.network.model.response.HistoryResponse;

import java.util.Objects;

public class DetailPresenterImpl extends BasePresenterImpl<IDetailView> implements IDetailPresenter {

    protected DetailPresenterImpl(IDetailView _view) {
        super(_view);
    }

    @Override
    public HistoryResponse getCurrentHistoryResponse() {
        return userData.getHistoryResponse();
    }

    @Override
    public HistoryResponse getCurrentHistoryResponse_image() {
        iView.showProgress();
        return userData.getHistoryResponse_image();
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
    public String getDeviceID() {
        // A null device name becomes an empty string, but getAlcoholData() itself is dereferenced
        // directly and must not return null.
        return Objects.toString(userData.getAlcoholData().getDeviceName(), "");
    }
}
