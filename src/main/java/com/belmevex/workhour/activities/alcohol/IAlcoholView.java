/*
 * Lists the callbacks the alcohol presenter makes on its screen: showing history, showing dialogs,
 * supplying the selected car and opening the result screen for a given test type.
 */
package com.belmevex.workhour.activities.alcohol;

import com.belmevex.workhour.activities.base.IBaseView;
import com.belmevex.workhour.activities.ble.IBleView;
import com.belmevex.workhour.data.network.model.response.HistoryResponse;

import java.util.List;

public interface IAlcoholView extends IBleView, IBaseView {

    void showHistory(List<HistoryResponse> response);

    void showDialog(String title, String message);

    void clickItemHistory(HistoryResponse data);

    void wineTestSuccess(boolean status);

    String getSelectCarNumber();

    String getSelectCarUnicode();

    /**
     * The presenter calls this with the same type it was given when the result was recorded.
     */
    void openDetailDriverAlcoholActivity(int type);
}
