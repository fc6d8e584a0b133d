/*
 * Implements the app's remote calls. Each method turns its arguments into a flat JSON body tagged
 * with a MethodName and hands it to NetworkRequest.newRequest, then converts the JSON reply into
 * response model objects for an INetworkResponse callback. Every reply handler reads an integer
 * "status", treats 1 as success, then reads a "result" array and maps its first element or all of
 * its elements into models. Transport errors, other status values, empty results and JSON parsing
 * errors in the handlers come back through the same callback as a null value plus a message
 * string. Some methods read shared state from GlobalData and Setting. Three of them set UserData's
 * update-web flag, two only on a SUCCESS reply and one on every completed reply.
 */
package com.belmevex.workhour.data.network;

import android.util.Log;

import com.belmevex.workhour.R;
import com.belmevex.workhour.data.global.ContextHolder;
import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.data.global.Setting;
import com.belmevex.workhour.data.global.UserData;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. All per-call state lives in the JSON body built by each method and in the
 * anonymous handler that captures the caller's callback.
 */
public class NetworkHelper implements INetworkHelper {

    /**
     * Sends the customer's device identifiers under Cust_ID, IMEI, GCMID and Kind, and reports the
     * Status and Msg strings of the first result row. A status other than 1 yields "Status: n",
     * and an empty result array yields "Result size 0".
     */
    @Override
    public void requestUpdateCustPhoneInfo(UpdateCustPhoneInfoRequest updateCustPhoneInfoRequest, INetworkResponse<ModifyResqponse> callback) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("Cust_ID", updateCustPhoneInfoRequest.getCustID());
            jsonObject.put("IMEI", updateCustPhoneInfoRequest.getImei());
            jsonObject.put("GCMID", updateCustPhoneInfoRequest.getGcmID());
            jsonObject.put("Kind", updateCustPhoneInfoRequest.getKind());
            // MethodName sits in the same flat object as the data fields, and the same pattern
            // appears in every method below.
            jsonObject.put("MethodName", "UpdateCustPhoneInfo");

            // newRequest takes the finished body and a handler. onCompleted receives the reply
            // object and onError receives a text message, and each branch below ends by calling
            // callback.data.
            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {
                @Override
                public void onCompleted(JSONObject response) {
                    try {
                        // getInt throws JSONException when "status" is absent or not numeric, so
                        // that case lands in the catch below and is reported as the exception
                        // text.
                        int status = response.getInt("status");
                        if (status == 1) {
                            // getJSONArray also throws when "result" is missing or is not an
                            // array, which again reaches the catch below.
                            JSONArray jsonArray = response.getJSONArray("result");
                            if (jsonArray.length() > 0) {

                                // Only the first row is read, and any further rows are ignored.
                                JSONObject object = jsonArray.getJSONObject(0);

                                ModifyResqponse m = new ModifyResqponse();
                                // getString throws if Status or Msg is missing, so an incomplete
                                // row is reported as an error instead of producing a half-filled
                                // model.
                                m.setStatus(object.getString("Status"));
                                m.setMsg(object.getString("Msg"));

                                callback.data(m, null);

                            } else {
                                callback.data(null, "Result size 0");
                            }
                        } else {
                            callback.data(null, "Status: " + status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.data(null, e.toString());
                    }
                }

                @Override
                public void onError(String error) {
                    // Transport errors are forwarded unchanged, without the "error: " prefix that
                    // several other methods add.
                    callback.data(null, error);
                }
            });

        } catch (JSONException e) {
            // Failures while building the body are reported through the same callback as failures
            // in the reply.
            e.printStackTrace();
            callback.data(null, e.toString());
        }
    }

    /**
     * Fetches alcohol test records for one driver between startTime and endTime and returns every
     * result row as a HistoryResponse, sorted by Time descending. An empty result array gives an
     * empty list, not an error.
     */
    @Override
    public void requestGetAlcoholHistory(int driverID, String endTime, String startTime, INetworkResponse<List<HistoryResponse>> callback) {
        try {

            JSONObject jsonObject = new JSONObject();

            // The signature takes endTime before startTime. Both are plain strings, so a caller
            // that swaps them gets no error; the keys name each value explicitly.
            jsonObject.put("DriverId", driverID);
            jsonObject.put("EndTime", endTime);
            jsonObject.put("StartTime", startTime);
            jsonObject.put("MethodName", "GetAlcoholHistory");

            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {

                @Override
                public void onCompleted(JSONObject response) {

                    System.out.println(response);
                    try {
                        int status = response.getInt("status");
                        if (status == 1) {

                            List<HistoryResponse> responses = new ArrayList<>();
                            JSONArray jsonArray = response.getJSONArray("result");
                            // Each row becomes one HistoryResponse. A row missing any key read
                            // below raises JSONException, and the whole list is dropped in favour
                            // of the error message.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject item = jsonArray.getJSONObject(i);

                                HistoryResponse h = new HistoryResponse();

                                h.setId(item.getInt("ID"));
                                // For a JSON null, get returns JSONObject.NULL, whose string form
                                // is "null", so such a DriverName arrives as the text "null". The
                                // "" default applies only to a Java null.
                                h.setDriverName(Objects.toString(item.get("DriverName"), ""));
                                h.setCarNumber(Objects.toString(item.get("CarNumber"), ""));
                                // AlcoholConcentration is read as an integer in hundredths and
                                // scaled to a float: 25 becomes 0.25f and 150 becomes 1.5f.
                                h.setAlcohol(item.getInt("AlcoholConcentration") * 1.0f / 100);
                                // IsStandard is stored as 1 for true and 0 for false.
                                h.setStandard(item.getBoolean("IsStandard") ? 1 : 0);
                                h.setTime(Objects.toString(item.getString("Time"), ""));
                                // UsageCount passes through its string form to Integer.parseInt,
                                // so 3 gives 3. A non-integer value makes parseInt throw
                                // NumberFormatException, which the JSONException handler below
                                // does not catch.
                                h.setUsageCount(Integer.parseInt(Objects.toString(item.get("UsageCount"), "0")));
                                h.setImage(Objects.toString(item.get("DriverImage"), ""));

                                responses.add(h);

                            }

                            // newest first
                            Collections.sort(responses, new Comparator<HistoryResponse>() {
                                // The arguments are swapped to reverse natural String order. Time
                                // text is therefore compared character by character, and the
                                // result follows chronological order only when every Time string
                                // uses the same fixed-width, most-significant-first layout.
                                @Override
                                public int compare(HistoryResponse o1, HistoryResponse o2) {
                                    return o2.getTime().compareTo(o1.getTime());
                                }
                            });

                            callback.data(responses, null);
                        } else {
                            callback.data(null, "Status: " + status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.data(null, "JSONException: " + e);
                    }

                }

                @Override
                public void onError(String error) {
                    // Transport errors are prefixed with "error: " in this method.
                    callback.data(null, "error: " + error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            callback.data(null, e.toString());
        }
    }

    /**
     * Uploads one measurement record for a driver and car, optionally with nested AlcoholData and
     * BloodPressureData objects, and reports the Status of the first result row. Unlike the other
     * methods, any status other than 1 is reported with the app's localized no-network string, and
     * the reply handler catches every Exception type.
     */
    @Override
    public void requestInsertPhysiologicalData(InsertPhysiologicalDataRequest insertPhysiologicalDataRequest, INetworkResponse<ModifyResqponse> callback) {

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("Cust_ID", insertPhysiologicalDataRequest.getCustID());
            jsonObject.put("Driver_ID", insertPhysiologicalDataRequest.getDriverID());
            jsonObject.put("DriverName", insertPhysiologicalDataRequest.getDriverName());
            jsonObject.put("Car_Unicode", insertPhysiologicalDataRequest.getCarUnicode());
            jsonObject.put("Car_Number", insertPhysiologicalDataRequest.getCarNumber());
            // IsStartWork is always sent as false from this method, whatever the request object
            // holds.
            jsonObject.put("IsStartWork", false);
            jsonObject.put("DriverLog_ID", insertPhysiologicalDataRequest.getDriverLog_ID());

            // Each nested block is added only when its flag is set. When a flag is false, neither
            // the Have key nor the nested object appears in the body, so no explicit false marker
            // is sent.
            if (insertPhysiologicalDataRequest.isHaveAlcohol()) {
                jsonObject.put("HaveAlcohol", true);

                JSONObject alcohol = new JSONObject();
                alcohol.put("AlcoholConcentration", insertPhysiologicalDataRequest.getAlcoholConcentration());
                alcohol.put("IsStandard", insertPhysiologicalDataRequest.isStandard());
                alcohol.put("UsageCount", insertPhysiologicalDataRequest.getUsageCount());
                alcohol.put("DriverImage", insertPhysiologicalDataRequest.getDriverImage());
                alcohol.put("DeviceID", insertPhysiologicalDataRequest.getDeviceID());
                // Measured values go out as TestSlop and TestTemp from getNowSlop and getNowTemp,
                // while CheckSlop and CheckTemp take the request's check values. Keys and getter
                // names differ, so this mapping has to be kept in step by hand.
                alcohol.put("TestSlop", insertPhysiologicalDataRequest.getNowSlop());
                alcohol.put("CheckSlop", insertPhysiologicalDataRequest.getCheckSlop());
                alcohol.put("CheckTemp", insertPhysiologicalDataRequest.getCheckTemp());
                alcohol.put("TestTemp", insertPhysiologicalDataRequest.getNowTemp());
                alcohol.put("BAH_UsageCountCmd", insertPhysiologicalDataRequest.getBAH_UsageCountCmd());

                jsonObject.put("AlcoholData", alcohol);
            }

            if (insertPhysiologicalDataRequest.isHaveBloodPressure()) {
                // The key is spelled HaveBlooadPressure and is sent exactly as written.
                jsonObject.put("HaveBlooadPressure", true);

                JSONObject blood = new JSONObject();
                blood.put("HeartRate", insertPhysiologicalDataRequest.getHeartRate());
                blood.put("LowPressure", insertPhysiologicalDataRequest.getLowPressure());
                blood.put("HighPressure", insertPhysiologicalDataRequest.getHighPressure());

                jsonObject.put("BloodPressureData", blood);
            }

            jsonObject.put("MethodName", "InsertPhysiologicalData");

            // Logs the full body at debug level under the "eup" tag, including any DriverImage
            // value it carries.
            Log.d("eup", "requestInsertPhysiologicalData:" + jsonObject.toString());


            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {
                @Override
                public void onCompleted(JSONObject response) {
                    try {
                        System.out.println("requestInsertPhysiologicalData: " + response);

                        int status = response.getInt("status");
                        if (status == 1) {
                            JSONArray jsonArray = response.getJSONArray("result");
                            if (jsonArray.length() > 0) {

                                JSONObject object = jsonArray.getJSONObject(0);

                                ModifyResqponse m = new ModifyResqponse();
                                // Only Status is copied, and Msg is not read from the row in this
                                // method.
                                m.setStatus(object.getString("Status"));

                                callback.data(m, null);

                            } else {
                                callback.data(null, "no data");
                            }
                        } else {
                            // Every status other than 1 produces the R.string.nonetwork text,
                            // fetched through ContextHolder's context, so the message is the same
                            // whatever the status value was.
                            callback.data(null, ContextHolder.getContext().getString(R.string.nonetwork));
                        }
                    } catch (Exception e) {
                        // Catching Exception rather than only JSONException means runtime failures
                        // while reading the reply also reach the callback as text.
                        e.printStackTrace();
                        callback.data(null, e.toString());
                    }

                }

                @Override
                public void onError(String error) {
                    callback.data(null, error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            callback.data(null, e.toString());
        }
    }

    /**
     * Asks the server whether a bar code is accepted. The result is a CheckAlcoholBarCodeResqponse
     * whose status is true only when the first result row has a "Status" key holding true.
     */
    @Override
    public void CheckAlcoholBarCode(String barCode, INetworkResponse<CheckAlcoholBarCodeResqponse> callback) {

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("BarCode", barCode);
            jsonObject.put("MethodName", "CheckAlcoholBarCode");

            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {

                @Override
                public void onCompleted(JSONObject response) {
                    System.out.println(response);
                    try {
                        System.out.println("CheckAlcoholBarCode: " + response);

                        int status = response.getInt("status");
                        if (status == 1) {
                            JSONArray jsonArray = response.getJSONArray("result");
                            if (jsonArray.length() > 0) {

                                JSONObject object = jsonArray.getJSONObject(0);

                                CheckAlcoholBarCodeResqponse barCodeResponse = new CheckAlcoholBarCodeResqponse();

                                boolean checkBarCodeStatus = true;
                                // A missing Status key gives false, Status false gives false, and
                                // Status true gives true. getBoolean throws JSONException when
                                // Status is present but not a boolean.
                                if(object.has("Status") && object.getBoolean("Status") ){
                                    if(!object.getBoolean("Status")){
                                        checkBarCodeStatus = false;
                                    }
                                } else {
                                    checkBarCodeStatus = false;
                                }

                                barCodeResponse.setStatus(checkBarCodeStatus);

                                callback.data(barCodeResponse, null);

                            } else {
                                callback.data(null, "Result size 0");
                            }
                        } else {
                            // A status other than 1 is reported with the same "Result size 0" text
                            // as an empty result, so the two cases share one message.
                            callback.data(null, "Result size 0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.data(null, "JSONException: " + e);
                    }
                }

                @Override
                public void onError(String error) {
                    callback.data(null, "error: " + error);
                }
            });

        } catch (JSONException e) {
            // A failure while building the body is only printed, and the callback is not invoked
            // on this path.
            e.printStackTrace();
        }

    }

    /**
     * Lists the abnormal-event records of one car order, mapping every result row to an
     * AdnormalResponse in server order. An empty array gives an empty list.
     */
    @Override
    public void requestGetAbnormal(int carOrderID, INetworkResponse<List<AdnormalResponse>> callback) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("CarOrder_ID", carOrderID);
            jsonObject.put("MethodName", "GetAbnormal");

            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {

                @Override
                public void onCompleted(JSONObject response) {
                    System.out.println(response);
                    try {
                        int status = response.getInt("status");
                        if (status == 1) {

                            List<AdnormalResponse> responses = new ArrayList<>();
                            JSONArray jsonArray = response.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject item = jsonArray.getJSONObject(i);

                                AdnormalResponse adnormalResponse = new AdnormalResponse();

                                adnormalResponse.setCustID(Objects.toString(item.get("Cust_ID"), ""));
                                // CarOrder_ID passes through its string form to parseInt. "-1" is
                                // used only as the default for a Java null.
                                adnormalResponse.setCarOrderID(Integer.parseInt(Objects.toString(item.get("CarOrder_ID"), "-1")));
                                // The cast requires IsAbnormal to hold a JSON boolean, and true is
                                // stored as 1 and false as 0.
                                adnormalResponse.setIsAbnormal((boolean) item.get("IsAbnormal") ? 1 : 0);
                                adnormalResponse.setAbnormalReason(Objects.toString(item.get("AbnormalReason"), ""));
                                // ImageData is kept as the raw string from the row, with no
                                // decoding here.
                                adnormalResponse.setImageData(Objects.toString(item.get("ImageData"), ""));

                                responses.add(adnormalResponse);

                            }

                            callback.data(responses, null);
                        } else {
                            callback.data(null, "Status: " + status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.data(null, "JSONException: " + e);
                    }
                }

                @Override
                public void onError(String error) {
                    callback.data(null, "error: " + error);
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
            callback.data(null, e.toString());
        }
    }

    /**
     * Sends an abnormal report for a car order, made up of driver, reason, image data and flag,
     * and returns the Status of the first result row.
     */
    @Override
    public void requestUpdateAbnormal(UpdateAbnormalRequest updateAbnormalRequest, INetworkResponse<ModifyResqponse> callback) {

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("DriverID", updateAbnormalRequest.getDriverID());
            jsonObject.put("CarOrder_ID", updateAbnormalRequest.getCarOrderID());
            jsonObject.put("AbnormalReason", updateAbnormalRequest.getAbnormalReason());
            jsonObject.put("ImageData", updateAbnormalRequest.getImageData());
            jsonObject.put("IsAbnormal", updateAbnormalRequest.getIsAbnormal());
            jsonObject.put("MethodName", "UpdateAbnormal");

            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {

                @Override
                public void onCompleted(JSONObject response) {
                    try {
                        System.out.println("updateAbnormalHistory: " + response);

                        int status = response.getInt("status");
                        if (status == 1) {
                            JSONArray jsonArray = response.getJSONArray("result");
                            if (jsonArray.length() > 0) {

                                JSONObject object = jsonArray.getJSONObject(0);

                                ModifyResqponse m = new ModifyResqponse();
                                m.setStatus(object.getString("Status"));

                                callback.data(m, null);

                            } else {
                                callback.data(null, "Result size 0");
                            }
                        } else {
                            callback.data(null, "Status: " + status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.data(null, e.toString());
                    }
                }

                @Override
                public void onError(String error) {
                    System.out.println("updateAbnormalHistory@onError: " + error);
                    // This method prints the error and then forwards it with the "error: " prefix.
                    callback.data(null, "error: " + error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();

            callback.data(null, e.toString());
        }

    }

    /**
     * Fetches the alcohol records for a single record ID with the same row mapping as
     * requestGetAlcoholHistory, but returns the rows in server order without sorting.
     */
    @Override
    public void requestGetAlcoholHistory_Image(int ID, INetworkResponse<List<HistoryResponse>> callback) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("ID", ID);
            jsonObject.put("MethodName", "GetAlcoholHistory_Image");

            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {
                @Override
                public void onCompleted(JSONObject response) {
                    System.out.println(response);
                    try {
                        int status = response.getInt("status");
                        if (status == 1) {

                            List<HistoryResponse> responses = new ArrayList<>();
                            JSONArray jsonArray = response.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject item = jsonArray.getJSONObject(i);

                                HistoryResponse h = new HistoryResponse();

                                h.setId(item.getInt("ID"));
                                h.setDriverName(Objects.toString(item.get("DriverName"), ""));
                                h.setCarNumber(Objects.toString(item.get("CarNumber"), ""));
                                // Same hundredths scaling as in the history list, so 80 becomes
                                // 0.8f.
                                h.setAlcohol(item.getInt("AlcoholConcentration") * 1.0f / 100);
                                h.setStandard(item.getBoolean("IsStandard") ? 1 : 0);
                                h.setTime(Objects.toString(item.getString("Time"), ""));
                                h.setUsageCount(Integer.parseInt(Objects.toString(item.get("UsageCount"), "0")));
                                h.setImage(Objects.toString(item.get("DriverImage"), ""));

                                responses.add(h);

                            }

                            callback.data(responses, null);
                        } else {
                            callback.data(null, "Status: " + status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.data(null, "JSONException: " + e);
                    }
                }

                @Override
                public void onError(String error) {
                    callback.data(null, "error: " + error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            callback.data(null, e.toString());
        }
    }

    /**
     * Fetches a driver's dispatch car orders for a date, optionally filtered by status codes, and
     * maps each row to a CarOrderResponse. Weight, Volume and Quantity are optional in this
     * method, but most other fields must be present in every row.
     */
    @Override
    public void requestGetDispatchCarOrderByDriverID(String driverID, String date, List<Integer> lstStatus, INetworkResponse<List<CarOrderResponse>> callback) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("DriverID", driverID);
            jsonObject.put("Date", date);
            // An empty lstStatus leaves the key out entirely instead of sending an empty array.
            // lstStatus must not be null because size() is called on it. A list [1, 3] is sent as
            // "lstStatus":[1,3].
            if (lstStatus.size() > 0) {
                jsonObject.put("lstStatus", new JSONArray(lstStatus));
            }
            jsonObject.put("MethodName", "GetDispatchCarOrderByDriverID");

            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {
                @Override
                public void onCompleted(JSONObject response) {

                    try {
                        // This log line reads "result" before status is checked. A reply without a
                        // result array therefore fails here and is reported as a JSONException
                        // message rather than as "Status: n".
                        System.out.println("!!!!!!!!!requestGetDispatchCarOrderByDriverID:"+response.getJSONArray("result").length());

                        int status = response.getInt("status");

                        if (status == 1) {

                            List<CarOrderResponse> responses = new ArrayList<>();
                            JSONArray jsonArray = response.getJSONArray("result");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                CarOrderResponse carOrderResponse = new CarOrderResponse();
                                // CarOrder_ID goes through getInt, so it must be present and
                                // numeric, while most other fields fall back to their string form.
                                carOrderResponse.setCarOrderID(object.getInt("CarOrder_ID"));
                                carOrderResponse.setCustID(Objects.toString(object.get("Cust_ID"), ""));
                                carOrderResponse.setOrderNumber(Objects.toString(object.get("Order_Number"), ""));
                                carOrderResponse.setOrderDetailNumber(Objects.toString(object.get("OrderDetail_Number"), ""));
                                carOrderResponse.setDispathNumber(Objects.toString(object.get("Dispatch_Number"), ""));
                                // A JSON null comes back from get as JSONObject.NULL, whose string
                                // form is "null". That text is filtered out, so setStatus is
                                // skipped and the model keeps the status it was built with;
                                // otherwise a value such as 2 or "2" is parsed to 2.
                                if (object.get("Status") != null && !"null".equals(Objects.toString(object.get("Status")))) {
                                    carOrderResponse.setStatus(Integer.parseInt(Objects.toString(object.get("Status"))));
                                }
                                carOrderResponse.setStartAddress(Objects.toString(object.get("StartAddress"), ""));
                                carOrderResponse.setStartContactPhone(Objects.toString(object.get("StartContactPhone"), ""));
                                // The server key is spelled EstimatedStatrtTime and is read
                                // exactly as written.
                                carOrderResponse.setEstimatedStartTime(Objects.toString(object.get("EstimatedStatrtTime"), ""));
                                // Coordinates are kept as strings in these models, while
                                // requestUpdateCarOrderStatus sends its coordinates as ints.
                                carOrderResponse.setStartGISX(Objects.toString(object.get("StartGISX"), ""));
                                carOrderResponse.setStartGISY(Objects.toString(object.get("StartGISY"), ""));
                                carOrderResponse.setEndAddress(Objects.toString(object.get("EndAddress"), ""));
                                carOrderResponse.setEndContactPhone(Objects.toString(object.get("EndContactPhone"), ""));
                                carOrderResponse.setEstimatedEndTime(Objects.toString(object.get("EstimatedEndTime"), ""));
                                carOrderResponse.setEndGISX(Objects.toString(object.get("EndGISX"), ""));
                                carOrderResponse.setEndGISY(Objects.toString(object.get("EndGISY"), ""));
                                // IsAbnormal must be a JSON boolean for this cast, and true maps
                                // to 1 and false to 0.
                                carOrderResponse.setIsAbnormal((boolean) object.get("IsAbnormal") ? 1 : 0);
                                carOrderResponse.setStartContactPerson(Objects.toString(object.get("StartContactPerson"), ""));
                                carOrderResponse.setEndContactPerson(Objects.toString(object.get("EndContactPerson"), ""));
                                // Weight, Volume and Quantity are read only when present, so rows
                                // without them leave the model's own values untouched. When
                                // present, a Weight of "12.5" gives 12.5.
                                if(object.has("Weight")){
                                    carOrderResponse.setWeight(Double.valueOf(Objects.toString(object.get("Weight"), "0")));
                                }
                                if(object.has("Volume")){
                                    carOrderResponse.setVolume(Double.valueOf(Objects.toString(object.get("Volume"), "0")));
                                }

                                if(object.has("Quantity")){
                                    carOrderResponse.setQuantity(Integer.parseInt(Objects.toString(object.get("Quantity"), "0")));
                                }

                                // A missing StartAddressName or EndAddressName key makes get throw
                                // JSONException, which fails the whole reply.
                                carOrderResponse.setStartAddressName(object.get("StartAddressName") != null ? object.getString("StartAddressName") : "");
                                carOrderResponse.setEndAddressName(object.get("EndAddressName") != null ? object.getString("EndAddressName") : "");
                                carOrderResponse.setCustomerName(Objects.toString(object.get("Customer_Name"), ""));
                                carOrderResponse.setCargoOwner(Objects.toString(object.get("CargoOwner"), ""));
                                carOrderResponse.setMemo(Objects.toString(object.get("Memo"), ""));
                                carOrderResponse.setUnit(Objects.toString(object.get("Unit"), ""));


                                responses.add(carOrderResponse);

                            }

                            // The list keeps server order, and no sorting is applied on this side.
                            callback.data(responses, null);

                        } else {
                            callback.data(null, "Status: " + status);
                        }
                    } catch (JSONException e) {

                        // This handler prints only the exception message, with no stack trace,
                        // before reporting it.
                        System.out.println("requestGetDispatchCarOrderByDriverID@JSONException:"+e.getMessage());

                        callback.data(null, "JSONException: " + e);
                    }

                }
                @Override
                public void onError(String error) {
                    callback.data(null, "error: " + error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            callback.data(null, e.toString());
        }
    }

    /**
     * Fetches per-driver field display settings. Each row is mapped to a DispathSettingResponse
     * holding its ID, visibility flag, type, info, label text, field name and sequence.
     */
    @Override
    public void getDispatchSetting(String driverID, INetworkResponse<List<DispathSettingResponse>> callback) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("DriverID", driverID);
            jsonObject.put("MethodName", "GetDispatchSetting");

            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {
                @Override
                public void onCompleted(JSONObject response) {

                    System.out.println(response);

                    try {
                        int status = response.getInt("status");

                        if (status == 1) {

                            List<DispathSettingResponse> responses = new ArrayList<>();
                            JSONArray jsonArray = response.getJSONArray("result");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                DispathSettingResponse dispathSettingResponse = new DispathSettingResponse();
                                // F_ID, Type and Sequence are parsed from their string forms. "-1"
                                // is only the default for a Java null, and a non-integer value
                                // makes parseInt throw.
                                dispathSettingResponse.setfID(Integer.parseInt(Objects.toString(object.get("F_ID"), "-1")));
                                // IsShow must be a JSON boolean for the cast, and it is stored as
                                // 1 or 0.
                                dispathSettingResponse.setIsShow((boolean) object.get("IsShow") ? 1 : 0);
                                dispathSettingResponse.setInfo(Objects.toString(object.get("Info"), ""));
                                dispathSettingResponse.setType(Integer.parseInt(Objects.toString(object.get("Type"), "-1")));
                                dispathSettingResponse.setText(Objects.toString(object.get("Text"), ""));
                                dispathSettingResponse.setFieldName(Objects.toString(object.get("FieldName"), ""));
                                dispathSettingResponse.setSequence(Integer.parseInt(Objects.toString(object.get("Sequence"), "-1")));

                                responses.add(dispathSettingResponse);

                            }

                            // Rows are returned as received. Sequence is copied into each model,
                            // but the list is not ordered by it here.
                            callback.data(responses, null);

                        } else {
                            callback.data(null, "Status: " + status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.data(null, "JSONException: " + e);
                    }

                }

                @Override
                public void onError(String error) {
                    callback.data(null, "error: " + error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            callback.data(null, e.toString());
        }
    }

    /**
     * Reports a new status for one car order together with the driver's position as integer GISX
     * and GISY. It returns the Status of the first result row, with Msg set to an empty string.
     */
    @Override
    public void requestUpdateCarOrderStatus(String driverID, int carOrderID, int status, int GISX, int GISY, INetworkResponse<ModifyResqponse> callback) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("DriverID", driverID);
            jsonObject.put("CarOrder_ID", carOrderID);
            jsonObject.put("Status", status);
            // GISX and GISY are sent as the integers passed in, with no conversion in this method.
            jsonObject.put("GISX", GISX);
            jsonObject.put("GISY", GISY);
            jsonObject.put("MethodName", "UpdateCarOrderStatus");

            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {

                @Override
                public void onCompleted(JSONObject response) {
                    try {

                        System.out.println("UpdateCarOrderStatus: " + response);

                        // Inside the handler, this local, read from the reply, hides the status
                        // parameter that was sent.
                        int status = response.getInt("status");
                        if (status == 1) {
                            JSONArray jsonArray = response.getJSONArray("result");
                            if (jsonArray.length() > 0) {

                                JSONObject object = jsonArray.getJSONObject(0);

                                ModifyResqponse m = new ModifyResqponse();
                                m.setStatus(object.getString("Status"));
                                // Msg is set to "" explicitly, so callers reading it get an empty
                                // string whatever the model's initial value is.
                                m.setMsg("");

                                callback.data(m, null);

                            } else {
                                callback.data(null, "Result size 0");
                            }
                        } else {
                            callback.data(null, "Status: " + status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        System.out.println("UpdateCarOrderStatus@JSONException" + e.toString());
                        callback.data(null, e.toString());
                    }
                }

                @Override
                public void onError(String error) {
                    System.out.println("UpdateCarOrderStatus@onError:" + error);
                    callback.data(null, "error: " + error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("UpdateCarOrderStatus@JSONException" + e.toString());
            callback.data(null, e.toString());
        }
    }

    /**
     * Sends the display order of the given car orders, numbering them by list position, and
     * returns the Status of the first result row.
     */
    @Override
    public void requestUpdateDispatchCarOrderSequence(List<CarOrderResponse> carOrderList, INetworkResponse<ModifyResqponse> callback) {
        try {

            JSONObject jsonObject = new JSONObject();

            JSONArray updateDataObject = new JSONArray();

            // Sequence is the 1-based list position. For orders [A, B, C] the body holds {A, 1},
            // {B, 2} and {C, 3}, and an empty list sends an empty UpdateData array.
            for (int i = 0; i < carOrderList.size(); i++) {
                JSONObject order = new JSONObject();
                // This body uses the key CarOrderID without an underscore, unlike the CarOrder_ID
                // key in the other order requests.
                order.put("CarOrderID", carOrderList.get(i).getCarOrderID());
                order.put("Sequence", i + 1);
                updateDataObject.put(order);
            }

            jsonObject.put("UpdateData", updateDataObject);
            jsonObject.put("MethodName", "UpdateDispatchCarOrderSequence");

            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {

                @Override
                public void onCompleted(JSONObject response) {

                    try {
                        System.out.println("requestUpdateDispatchCarOrderSequence: " + response);

                        int status = response.getInt("status");
                        if (status == 1) {
                            JSONArray jsonArray = response.getJSONArray("result");
                            if (jsonArray.length() > 0) {

                                JSONObject object = jsonArray.getJSONObject(0);

                                ModifyResqponse m = new ModifyResqponse();
                                m.setStatus(object.getString("Status"));

                                callback.data(m, null);

                            } else {
                                callback.data(null, "Result size 0");
                            }
                        } else {
                            // A status other than 1 uses the "status is:" wording here, not
                            // "Status: ".
                            callback.data(null, "status is:" + status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.data(null, e.toString());
                    }

                }

                @Override
                public void onError(String error) {
                    System.out.println("requestUpdateDispatchCarOrderSequence@onError: " + error);
                    callback.data(null, "error: " + error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            callback.data(null, e.toString());
        }
    }

    /**
     * Fetches a driver's car orders for a date with the same row mapping as
     * requestGetDispatchCarOrderByDriverID, except that Weight, Volume and Quantity are required
     * in every row.
     */
    @Override
    public void requestGetDispatchCarOrderByTimeAndLocation(String driverID, String date, INetworkResponse<List<CarOrderResponse>> callback) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("DriverID", driverID);
            jsonObject.put("Date", date);
            // The operation name contains "OrderOrder" and differs from this Java method's name,
            // and it is sent exactly as written.
            jsonObject.put("MethodName", "GetDispatchCarOrderOrderByTimeAndLocation");

            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {
                @Override
                public void onCompleted(JSONObject response) {

                    try {

                        // As in the driver-ID query, "result" is read before status, so a reply
                        // lacking it is reported as a JSONException.
                        System.out.println("!!!!!!!!!requestGetDispatchCarOrderByTimeAndLocation:"+response.getJSONArray("result").length());

                        int status = response.getInt("status");

                        if (status == 1) {

                            List<CarOrderResponse> responses = new ArrayList<>();
                            JSONArray jsonArray = response.getJSONArray("result");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                CarOrderResponse carOrderResponse = new CarOrderResponse();
                                carOrderResponse.setCarOrderID(object.getInt("CarOrder_ID"));
                                carOrderResponse.setCustID(Objects.toString(object.get("Cust_ID"), ""));
                                carOrderResponse.setOrderNumber(Objects.toString(object.get("Order_Number"), ""));
                                carOrderResponse.setOrderDetailNumber(Objects.toString(object.get("OrderDetail_Number"), ""));
                                carOrderResponse.setDispathNumber(Objects.toString(object.get("Dispatch_Number"), ""));
                                if (object.get("Status") != null && !"null".equals(Objects.toString(object.get("Status")))) {
                                    carOrderResponse.setStatus(Integer.parseInt(Objects.toString(object.get("Status"))));
                                }
                                carOrderResponse.setStartAddress(Objects.toString(object.get("StartAddress"), ""));
                                carOrderResponse.setStartContactPhone(Objects.toString(object.get("StartContactPhone"), ""));
                                carOrderResponse.setEstimatedStartTime(Objects.toString(object.get("EstimatedStatrtTime"), ""));
                                carOrderResponse.setStartGISX(Objects.toString(object.get("StartGISX"), ""));
                                carOrderResponse.setStartGISY(Objects.toString(object.get("StartGISY"), ""));
                                carOrderResponse.setEndAddress(Objects.toString(object.get("EndAddress"), ""));
                                carOrderResponse.setEndContactPhone(Objects.toString(object.get("EndContactPhone"), ""));
                                carOrderResponse.setEstimatedEndTime(Objects.toString(object.get("EstimatedEndTime"), ""));
                                carOrderResponse.setEndGISX(Objects.toString(object.get("EndGISX"), ""));
                                carOrderResponse.setEndGISY(Objects.toString(object.get("EndGISY"), ""));
                                carOrderResponse.setIsAbnormal((boolean) object.get("IsAbnormal") ? 1 : 0);
                                carOrderResponse.setStartContactPerson(Objects.toString(object.get("StartContactPerson"), ""));
                                carOrderResponse.setEndContactPerson(Objects.toString(object.get("EndContactPerson"), ""));
                                // These three are read without has() checks, so a row lacking any
                                // of them raises JSONException and fails the whole reply. A Volume
                                // of 3 gives 3.0.
                                carOrderResponse.setWeight(Double.valueOf(Objects.toString(object.get("Weight"), "0")));
                                carOrderResponse.setVolume(Double.valueOf(Objects.toString(object.get("Volume"), "0")));
                                carOrderResponse.setQuantity(Integer.parseInt(Objects.toString(object.get("Quantity"), "0")));
                                carOrderResponse.setStartAddressName(object.get("StartAddressName") != null ? object.getString("StartAddressName") : "");
                                carOrderResponse.setEndAddressName(object.get("EndAddressName") != null ? object.getString("EndAddressName") : "");
                                carOrderResponse.setCustomerName(Objects.toString(object.get("Customer_Name"), ""));
                                carOrderResponse.setCargoOwner(Objects.toString(object.get("CargoOwner"), ""));
                                carOrderResponse.setMemo(Objects.toString(object.get("Memo"), ""));
                                carOrderResponse.setUnit(Objects.toString(object.get("Unit"), ""));

                                responses.add(carOrderResponse);

                            }

                            callback.data(responses, null);

                        } else {
                            callback.data(null, "Status: " + status);
                        }
                    } catch (JSONException e) {

                        System.out.println("requestGetDispatchCarOrderByTimeAndLocation@JSONException:"+e.getMessage());

                        callback.data(null, "JSONException: " + e);
                    }

                }
                @Override
                public void onError(String error) {
                    callback.data(null, "error: " + error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            callback.data(null, e.toString());
        }
    }

    /**
     * Registers a driver on a car with the current position and address. On success it reports the
     * new driver-log ID; on refusal it reports the message plus the conflicting driver and car
     * number.
     */
    @Override
    public void requestUpdateCarDiver(String carUnicode, String driver, String cdID, String cdCustID, INetworkResponse<UpdateCarDiverResqponse> callback) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("Car_Unicode", carUnicode);
            jsonObject.put("Car_Driver", driver);
            jsonObject.put("CD_ID", cdID);
            jsonObject.put("CD_CustID", cdCustID);
            // The license number and team are sent as fixed values, an empty string and -1.
            jsonObject.put("CD_LicenseNumber", "");
            jsonObject.put("TeamID", -1);
            // GPSX takes GlobalData.Long and GPSY takes GlobalData.Lat, so X is longitude and Y is
            // latitude. Both are read from shared static state at the moment the body is built.
            jsonObject.put("GPSX", GlobalData.Long);
            jsonObject.put("GPSY", GlobalData.Lat);
            // The address from Setting is also read when the body is built, so it reflects
            // whatever was stored last.
            jsonObject.put("Address", Setting.getAddress());
            jsonObject.put("MethodName", "UpdateCarDiver");


            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {
                @Override
                public void onCompleted(JSONObject response) {
                    System.out.println(response);

                    try {
                        int status = response.getInt("status");

                        if (status == 1) {
                            // The first result element is cast to JSONObject without a length
                            // check. An empty array makes get(0) throw JSONException, which is
                            // reported as an error.
                            JSONObject object = (JSONObject) response.getJSONArray("result").get(0);
                            String updateResult = object.getString("UpdateResult");

                            UpdateCarDiverResqponse responses = new UpdateCarDiverResqponse();

                            // Only the exact text SUCCESS counts as success. Anything else,
                            // including a different letter case, takes the refusal branch, which
                            // requires a ResultList array.
                            if (updateResult.equals("SUCCESS")) {

                                // The update-web flag is set before the callback runs, so code
                                // reacting inside the callback already sees it.
                                UserData.getInstance().setBlnUpdateWeb(true);

                                responses.setStatus(true);
                                // On success UpdateMsg carries the driver-log ID, while on refusal
                                // the same key carries the message text.
                                responses.setDriverLog_ID(object.getString("UpdateMsg"));

                            } else {
                                responses.setStatus(false);
                                responses.setMsg(object.getString("UpdateMsg"));

                                JSONArray jsonArray = object.getJSONArray("ResultList");
                                // Only the first ResultList entry is read for the conflicting
                                // driver and car number.
                                responses.setCar_Driver(((JSONObject) jsonArray.get(0)).getString("Car_Driver"));
                                responses.setCar_Number(((JSONObject) jsonArray.get(0)).getString("Car_Number"));

                            }

                            callback.data(responses, null);

                        } else {
                            // A status other than 1 is reported as "Result size 0", the same text
                            // used for empty results elsewhere.
                            callback.data(null, "Result size 0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.data(null, "JSONException: " + e);
                    }
                }

                @Override
                public void onError(String error) {
                    callback.data(null, "error: " + error);
                }
            });


        } catch (JSONException e) {
            // Failures while building the body are only printed, and the callback is not called on
            // this path.
            e.printStackTrace();
        }

    }

    /**
     * Sends the same body as requestUpdateCarDiver minus TeamID, under the operation
     * UpdateNewCarDriver. On SUCCESS it sets UserData's update-web flag and returns the driver-log
     * ID from UpdateMsg; otherwise it returns only the message, without reading ResultList.
     */
    @Override
    public void requestUpdateNewCarDriver(String carUnicode, String driver, String cdID, String cdCustID, INetworkResponse<UpdateNewCarDriverResqponse> callback) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("Car_Unicode", carUnicode);
            jsonObject.put("Car_Driver", driver);
            jsonObject.put("CD_ID", cdID);
            jsonObject.put("CD_CustID", cdCustID);
            jsonObject.put("CD_LicenseNumber", "");
            jsonObject.put("GPSX", GlobalData.Long);
            jsonObject.put("GPSY", GlobalData.Lat);
            jsonObject.put("Address", Setting.getAddress());
            jsonObject.put("MethodName", "UpdateNewCarDriver");


            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {
                @Override
                public void onCompleted(JSONObject response) {
                    System.out.println(response);

                    try {
                        int status = response.getInt("status");

                        if (status == 1) {
                            JSONObject object = (JSONObject) response.getJSONArray("result").get(0);
                            String updateResult = object.getString("UpdateResult");

                            UpdateNewCarDriverResqponse updateNewCarDriverResqponse = new UpdateNewCarDriverResqponse();

                            if (updateResult.equals("SUCCESS")) {

                                UserData.getInstance().setBlnUpdateWeb(true);

                                updateNewCarDriverResqponse.setStatus(true);
                                updateNewCarDriverResqponse.setDriverLog_ID(object.getString("UpdateMsg"));

                            } else {
                                updateNewCarDriverResqponse.setStatus(false);
                                updateNewCarDriverResqponse.setMsg(object.getString("UpdateMsg"));


                            }

                            // The response object is passed on whichever branch ran, with status
                            // true or false set explicitly in each.
                            callback.data(updateNewCarDriverResqponse, null);

                        } else {
                            callback.data(null, "Result size 0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.data(null, "JSONException: " + e);
                    }
                }

                @Override
                public void onError(String error) {
                    callback.data(null, "error: " + error);
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks whether the given car and driver ID match the server's current pairing. When they do
     * not, it returns the first ResultList entry as the other driver's name.
     */
    @Override
    public void requestCheckSameCar(String carUnicode, String cdID, INetworkResponse<CheckSameCarResqponse> callback) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("Car_Unicode", carUnicode);
            jsonObject.put("CD_ID", cdID);
            jsonObject.put("MethodName", "CheckSameCar");


            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {
                @Override
                public void onCompleted(JSONObject response) {
                    try {

                        // The update-web flag is set at the start of every completed reply, before
                        // status is read, so it is set even when the reply then fails.
                        UserData.getInstance().setBlnUpdateWeb(true);

                        int status = response.getInt("status");

                        if (status == 1) {
                            JSONObject object = (JSONObject) response.getJSONArray("result").get(0);
                            String updateResult = object.getString("UpdateResult");

                            CheckSameCarResqponse responses = new CheckSameCarResqponse();

                            // UpdateResult goes through Boolean.parseBoolean, so only "true" in
                            // any letter case counts as a match. "SUCCESS", "1" and any other text
                            // mean false and lead to reading ResultList, unlike the SUCCESS test
                            // in the other car methods.
                            if (Boolean.parseBoolean(updateResult)) {
                                responses.setStatus(true);
                            } else {
                                responses.setStatus(false);

                                JSONArray jsonArray = object.getJSONArray("ResultList");
                                // The first ResultList element is used through toString, so a
                                // string entry is taken as it is and an object entry becomes its
                                // JSON text.
                                responses.setDriver_Name(jsonArray.get(0).toString());

                            }

                            callback.data(responses, null);

                        } else {
                            callback.data(null, "Result size 0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.data(null, "JSONException: " + e);
                    }
                }

                @Override
                public void onError(String error) {
                    callback.data(null, "error: " + error);
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Refreshes the time of the current car-driver pairing on the server. SUCCESS is reported as
     * status true, and FAIL as status false together with UpdateMsg.
     */
    @Override
    public void requestUpdateTimeSameCar(String carUnicode, String cdID, INetworkResponse<UpdateTimeSameCarResqponse> callback) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("Car_Unicode", carUnicode);
            jsonObject.put("CD_ID", cdID);
            jsonObject.put("MethodName", "UpdateTimeSameCar");


            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {
                @Override
                public void onCompleted(JSONObject response) {
                    System.out.println(response);

                    try {
                        int status = response.getInt("status");

                        if (status == 1) {
                            // As in the other car methods, result must hold at least one object,
                            // and an empty array fails at get(0).
                            JSONObject object = (JSONObject) response.getJSONArray("result").get(0);
                            String updateResult = object.getString("UpdateResult");

                            UpdateTimeSameCarResqponse responses = new UpdateTimeSameCarResqponse();

                            // Only SUCCESS and FAIL set anything. For any other UpdateResult
                            // neither branch runs, and the response is passed on as constructed.
                            if (updateResult.equals("SUCCESS")) {
                                responses.setStatus(true);
                            } else if (updateResult.equals("FAIL")) {
                                responses.setStatus(false);
                                responses.setMsg(object.getString("UpdateMsg"));
                            }

                            callback.data(responses, null);

                        } else {
                            callback.data(null, "Result size 0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.data(null, "JSONException: " + e);
                    }
                }

                @Override
                public void onError(String error) {
                    callback.data(null, "error: " + error);
                }
            });


        } catch (JSONException e) {
            // Failures while building the body are only printed, and the callback is not called on
            // this path.
            e.printStackTrace();
        }

    }

    /**
     * Writes one device log entry for a car, holding an integer status, a message, a device type
     * and time text. It reports SUCCESS or FAIL the same way as requestUpdateTimeSameCar.
     */
    @Override
    public void requestInsertMobileCarLog(String imei, String carUnicode, int status, String msg, String MobileType, String dateTime, INetworkResponse<InsertMobileCarLogResqponse> callback) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("MCL_IMEI", imei);
            jsonObject.put("MCL_Unicode", carUnicode);
            jsonObject.put("MCL_Status", status);
            jsonObject.put("MCL_Msg", msg);
            // The key is spelled MCL_MobileYype and is sent exactly as written.
            jsonObject.put("MCL_MobileYype", MobileType);
            jsonObject.put("MCL_DateTime", dateTime);
            jsonObject.put("MethodName", "InsertMobileCarLog");


            NetworkRequest.newRequest(jsonObject, new NetworkRequest.IRequestCallback() {
                @Override
                public void onCompleted(JSONObject response) {
                    System.out.println(response);

                    try {
                        // This status comes from the reply and hides the status parameter inside
                        // the handler.
                        int status = response.getInt("status");

                        if (status == 1) {
                            JSONObject object = (JSONObject) response.getJSONArray("result").get(0);
                            String updateResult = object.getString("UpdateResult");

                            InsertMobileCarLogResqponse responses = new InsertMobileCarLogResqponse();

                            // Any UpdateResult other than SUCCESS or FAIL leaves the response as
                            // constructed before it is passed on.
                            if (updateResult.equals("SUCCESS")) {
                                responses.setStatus(true);
                            } else if (updateResult.equals("FAIL")) {
                                responses.setStatus(false);
                                responses.setMsg(object.getString("UpdateMsg"));
                            }

                            callback.data(responses, null);


                        } else {
                            callback.data(null, "Result size 0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.data(null, "JSONException: " + e);
                    }
                }

                @Override
                public void onError(String error) {
                    callback.data(null, "error: " + error);
                }
            });


        } catch (JSONException e) {
            // On a failure while building the body only the stack trace is printed, and the
            // callback is not called.
            e.printStackTrace();
        }
    }
}
