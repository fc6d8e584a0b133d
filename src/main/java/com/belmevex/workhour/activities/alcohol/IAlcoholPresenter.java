/*
 * Lists the actions the alcohol screen asks of its presenter: loading the test history and a
 * single record, storing the captured photo, recording a test result, building the detail data,
 * and setting the session identity, language and saved list position.
 */
package com.belmevex.workhour.activities.alcohol;

import com.belmevex.workhour.activities.ble.IBlePresenter;
import com.belmevex.workhour.data.network.model.response.HistoryResponse;

public interface IAlcoholPresenter extends IBlePresenter {
    /**
     * The second is the number of days back.
     */
    void history(int driverId, int days);

    void setCaptureImage(byte[] data);

    /**
     * In the shown implementation, type 2, 5, 8 or 10 opens the result without uploading it; any
     * other type uploads first.
     */
    void insertAlcoholHistory(float bah_res, int bah_count, boolean isStandardBah,
                              int type, String bah_UsageCountCmd);

    HistoryResponse getDataDetailDriver();

    void setDriverNameAndCarNumber(String driverName, String carNumber, int driverID, String customerID);

    void setCurrentHistoryResponse(HistoryResponse data);

    void history_Image(int id);

    void setLanguageFuntionRight(String language, String functionRight);

    void putPosition(int position);

    int getPosition();
}
