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

    void requestGetAbnormal(int work_ID, INetworkResponse<List<AdnormalResponse>> response);

    void requestUpdateAbnormal(UpdateAbnormalRequest request, INetworkResponse<ModifyResqponse> response);

    void requestGetAlcoholHistory(int UserId, String Start, String End, INetworkResponse<List<HistoryResponse>> response);

    void requestGetAlcoholHistory_Image(int UserId, INetworkResponse<List<HistoryResponse>> response);

    void requestInsertPhysiologicalData(InsertPhysiologicalDataRequest request, INetworkResponse<ModifyResqponse> response);

    void requestGetDispatchCarOrderByTimeAndLocation(String driverID, String startTime, INetworkResponse<List<CarOrderResponse>> response);

    void requestGetDispatchCarOrderByDriverID(String driverID, String startTime, List<Integer> typelist, INetworkResponse<List<CarOrderResponse>> response);

    void requestUpdateCarOrderStatus(String orderID, int status, int confirmType, int userId, int Check_Sequence, INetworkResponse<ModifyResqponse> response);

    void requestUpdateDispatchCarOrderSequence(List<CarOrderResponse> carOrderList, INetworkResponse<ModifyResqponse> response);

    void getDispatchSetting(String ID, INetworkResponse<List<DispathSettingResponse>> response);

    void requestUpdateCustPhoneInfo(UpdateCustPhoneInfoRequest request, INetworkResponse<ModifyResqponse> response);

    void requestInsertMobileCarLog(String UserID, String CarName, int Status, String Location, String Gauge_CarID, String CarID, INetworkResponse<InsertMobileCarLogResqponse> response);

    void requestCheckSameCar(String OldCarName, String NewCar, INetworkResponse<CheckSameCarResqponse> response);

    void requestUpdateCarDiver(String CarName, String DriverID, String UserId, String Error_Count, INetworkResponse<UpdateCarDiverResqponse> response);

    void requestUpdateTimeSameCar(String OldCarName, String NewCar, INetworkResponse<UpdateTimeSameCarResqponse> response);

    void requestUpdateNewCarDriver(String UserId, String OldCarName, String NewCar, String Error_Count, INetworkResponse<UpdateNewCarDriverResqponse> response);

    void CheckAlcoholBarCode(String SerialNumber, INetworkResponse<CheckAlcoholBarCodeResqponse> response) throws JSONException;

}
