/*
 * Holds the signed-in driver's session data in memory: identity and login fields, the device state
 * object, the request being prepared, DispathSettingResponse lists and maps, history responses,
 * and a float value that defaults to 0.15. getInstance returns one shared object created on its
 * first call, although the public constructor still allows separate copies. Apart from
 * addCustOption, the setters only store references, so lists and maps passed in are shared with
 * the caller, and fields stay null until set.
 */
package com.belmevex.workhour.data.global;

import com.belmevex.workhour.data.blealcohol.model.AlcoholData;
import com.belmevex.workhour.data.network.model.request.InsertPhysiologicalDataRequest;
import com.belmevex.workhour.data.network.model.response.DispathSettingResponse;
import com.belmevex.workhour.data.network.model.response.HistoryResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserData {

    /**
     * Final and created in the constructor, so it is never null; callers update it through its own
     * setters rather than replacing it.
     */
    private final AlcoholData alcoholData;
    /**
     * Starts as an empty list; setCustOption may replace it with null, which addCustOption
     * handles.
     */
    private List<String> custOption;
    /**
     * The shared instance returned by getInstance; objects built with new UserData() are separate
     * from it.
     */
    private static UserData userData;
    private int driverID;
    private String driverName;
    private String carNumber;
    private String custID;
    private String language;
    private String account;
    private String password;
    private String imei;
    private String functionRight;
    private HistoryResponse historyResponse;
    /**
     * Holds the same array that was passed in, so later writes by the caller show through.
     */
    private byte[] captureImageData;
    private InsertPhysiologicalDataRequest currentPhysiologicalDataRequest;
    private List<DispathSettingResponse> lstDispathSettingResponse;
    /**
     * Keyed by Integer; null until setMapDispathSettingResponse runs.
     */
    private Map<Integer, DispathSettingResponse> mapDispathSettingResponse;
    private Map<Integer, DispathSettingResponse> mapDispathSettingStatusResponse;
    private HistoryResponse historyResponse_image;
    private String uuid;
    /**
     * Used as the default until setDriverAbnormalAlcoholValue runs.
     */
    private float DriverAbnormalAlcoholValue = 0.15f;
    private boolean blnUpdateWeb = false;

    /**
     * Created on the first call and reused after that; nothing shown resets it, so session data
     * stays until the process ends.
     */
    public static UserData getInstance() {
        if (userData == null) {
            userData = new UserData();
        }
        return userData;
    }

    /**
     * Builds the three objects that start non-null; every other object field stays null and
     * driverID stays 0.
     */
    public UserData() {
        super();
        custOption = new ArrayList<String>();
        alcoholData = new AlcoholData();
        currentPhysiologicalDataRequest = new InsertPhysiologicalDataRequest();
    }

    public boolean isBlnUpdateWeb() {
        return blnUpdateWeb;
    }

    public void setBlnUpdateWeb(boolean blnUpdateWeb) {
        this.blnUpdateWeb = blnUpdateWeb;
    }

    public Map<Integer, DispathSettingResponse> getMapDispathSettingStatusResponse() {
        return mapDispathSettingStatusResponse;
    }

    public void setMapDispathSettingStatusResponse(Map<Integer, DispathSettingResponse> mapDispathSettingStatusResponse) {
        this.mapDispathSettingStatusResponse = mapDispathSettingStatusResponse;
    }

    public Map<Integer, DispathSettingResponse> getMapDispathSettingResponse() {
        return mapDispathSettingResponse;
    }

    public void setMapDispathSettingResponse(Map<Integer, DispathSettingResponse> mapDispathSettingResponse) {
        this.mapDispathSettingResponse = mapDispathSettingResponse;
    }

    public List<String> getCustOption() {
        return custOption;
    }

    public void addCustOption(String custOption) {
        // Recreates the list if setCustOption stored null, so adding never fails on a null list.
        if (this.custOption == null) {
            this.custOption = new ArrayList<String>();
        }
        this.custOption.add(custOption);
    }

    public void setCustOption(List<String> custOption) {
        this.custOption = custOption;
    }

    public List<DispathSettingResponse> getLstDispathSettingResponse() {
        return lstDispathSettingResponse;
    }

    public void setLstDispathSettingResponse(List<DispathSettingResponse> lstDispathSettingResponse) {
        this.lstDispathSettingResponse = lstDispathSettingResponse;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFunctionRight() {
        return functionRight;
    }

    public void setFunctionRight(String functionRight) {
        this.functionRight = functionRight;
    }

    public int getDriverID() {
        return driverID;
    }

    public void setDriverID(int driverID) {
        this.driverID = driverID;
    }

    public String getCustID() {
        return custID;
    }

    public void setCustID(String custID) {
        this.custID = custID;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public AlcoholData getAlcoholData() {
        return alcoholData;
    }

    public byte[] getCaptureImageData() {
        return captureImageData;
    }

    public void setCaptureImageData(byte[] captureImageData) {
        this.captureImageData = captureImageData;
    }

    public InsertPhysiologicalDataRequest getCurrentPhysiologicalDataRequest() {
        return currentPhysiologicalDataRequest;
    }

    /**
     * Replaces the object made in the constructor; passing null makes the getter return null.
     */
    public void setCurrentPhysiologicalDataRequest(InsertPhysiologicalDataRequest currentPhysiologicalDataRequest) {
        this.currentPhysiologicalDataRequest = currentPhysiologicalDataRequest;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    /**
     * Stores into historyResponse, which getHistoryResponse reads; the image variant is kept in a
     * separate field.
     */
    public void setCurrentAlcoholHistoryResponse(HistoryResponse historyResponse) {
        this.historyResponse = historyResponse;
    }

    public HistoryResponse getHistoryResponse() {
        return historyResponse;
    }

    public HistoryResponse getHistoryResponse_image() {
        return historyResponse_image;
    }

    public void setHistoryResponse_image(HistoryResponse historyResponse_image) {
        this.historyResponse_image = historyResponse_image;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public float getDriverAbnormalAlcoholValue() {
        return DriverAbnormalAlcoholValue;
    }

    /**
     * Replaces the 0.15 default without any range check.
     */
    public void setDriverAbnormalAlcoholValue(float driverAbnormalAlcoholValue) {
        DriverAbnormalAlcoholValue = driverAbnormalAlcoholValue;
    }
}
