/*
 * Defines the server calls the app makes for work records, each taking its inputs plus an
 * INetworkResponse callback and returning nothing. Results arrive only through that callback's
 * data method, together with a message string. Reads hand back lists or single response models,
 * while most writes report through ModifyResqponse. Nothing here fixes when or on which thread the
 * callback runs, so callers must not assume it has run when the method returns.
 */
package com.belmevex.workhour.data.network;

import com.belmevex.workhour.data.network.model.request.InsertPhysiologicalDataRequest;
import com.belmevex.workhour.data.network.model.request.UpdateAbnormalRequest;
import com.belmevex.workhour.data.network.model.request.UpdateCustPhoneInfoRequest;
import com.belmevex.workhour.data.network.model.response.AdnormalResponse;
import com.belmevex.workhour.data.network.model.response.CarOrderResponse;
import com.belmevex.workhour.data.network.model.response.CheckAlcoholBarCodeResqponse;
import com.belmevex.workhour.data.network.model.response.CheckSameCarResqponse;
import com.belmevex.workhour.data.network.model.response.DispathSettingResponse;
import com.belmevex.workhour.data.network.model.response.HistoryResponse;
import com.belmevex.workhour.data.network.model.response.InsertMobileCarLogResqponse;
import com.belmevex.workhour.data.network.model.response.ModifyResqponse;
import com.belmevex.workhour.data.network.model.response.UpdateCarDiverResqponse;
import com.belmevex.workhour.data.network.model.response.UpdateNewCarDriverResqponse;
import com.belmevex.workhour.data.network.model.response.UpdateTimeSameCarResqponse;

import java.util.List;

import org.json.JSONException;

public interface INetworkHelper {

    void requestGetAbnormal(int carOrderID, INetworkResponse<List<AdnormalResponse>> response);

    void requestUpdateAbnormal(UpdateAbnormalRequest request, INetworkResponse<ModifyResqponse> response);

    /**
     * The argument order is endTime before startTime, and both are Strings, so swapping them at a
     * call site still compiles.
     */
    void requestGetAlcoholHistory(int driverID, String endTime, String startTime, INetworkResponse<List<HistoryResponse>> response);

    /**
     * Takes one record ID yet still delivers a list, so callers read the result as a list.
     */
    void requestGetAlcoholHistory_Image(int ID, INetworkResponse<List<HistoryResponse>> response);

    void requestInsertPhysiologicalData(InsertPhysiologicalDataRequest request, INetworkResponse<ModifyResqponse> response);

    void requestGetDispatchCarOrderByTimeAndLocation(String driverID, String date, INetworkResponse<List<CarOrderResponse>> response);

    /**
     * lstStatus holds the order status codes the caller wants included.
     */
    void requestGetDispatchCarOrderByDriverID(String driverID, String date, List<Integer> lstStatus, INetworkResponse<List<CarOrderResponse>> response);

    /**
     * GISX and GISY are ints, so coordinates must already be in integer form before the call.
     */
    void requestUpdateCarOrderStatus(String driverID, int carOrderID, int status, int GISX, int GISY, INetworkResponse<ModifyResqponse> response);

    void requestUpdateDispatchCarOrderSequence(List<CarOrderResponse> carOrderList, INetworkResponse<ModifyResqponse> response);

    void getDispatchSetting(String driverID, INetworkResponse<List<DispathSettingResponse>> response);

    void requestUpdateCustPhoneInfo(UpdateCustPhoneInfoRequest request, INetworkResponse<ModifyResqponse> response);

    void requestInsertMobileCarLog(String imei, String carUnicode, int status, String msg, String MobileType, String dateTime, INetworkResponse<InsertMobileCarLogResqponse> response);

    /**
     * This and the three methods after it all identify the car by carUnicode and the record by
     * cdID; two of them also take driver and cdCustID.
     */
    void requestCheckSameCar(String carUnicode, String cdID, INetworkResponse<CheckSameCarResqponse> response);

    void requestUpdateCarDiver(String carUnicode, String driver, String cdID, String cdCustID, INetworkResponse<UpdateCarDiverResqponse> response);

    void requestUpdateTimeSameCar(String carUnicode, String cdID, INetworkResponse<UpdateTimeSameCarResqponse> response);

    void requestUpdateNewCarDriver(String carUnicode, String driver, String cdID, String cdCustID, INetworkResponse<UpdateNewCarDriverResqponse> response);

    /**
     * The only method here that declares JSONException, so every caller must catch or rethrow it
     * even though the result also comes through the callback.
     */
    void CheckAlcoholBarCode(String barCode, INetworkResponse<CheckAlcoholBarCodeResqponse> response) throws JSONException;

}
