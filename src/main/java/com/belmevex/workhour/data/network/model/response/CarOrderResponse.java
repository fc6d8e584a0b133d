/*
 * Holds one car dispatch order: order and dispatch numbers, a status code, loading and unloading
 * addresses, contacts and times, GPS coordinates as text, cargo weight, volume and quantity, and
 * an abnormal flag. A copy constructor builds an independent instance field by field. Several name
 * and text setters turn the literal string "null" into an empty string, while the other setters
 * store their argument as given.
 */
package com.belmevex.workhour.data.network.model.response;

public class CarOrderResponse {
    /**
     * Defaults to 0 when not set, so 0 cannot be told apart from a missing ID here.
     */
    private int carOrderID;
    //單號
    private String orderNumber;
    //單明細號
    private String orderDetailNumber;
    //派車號
    private String dispathNumber;
    //狀態
    private int status;
    //裝貨廠地址
    private String startAddress;
    //裝貨廠電話
    private String startContactPhone;
    //預計裝車時間
    private String estimatedStartTime;
    //裝貨廠地址GPS-X
    private String startGISX;
    //裝貨廠地址GPS-Y
    private String startGISY;
    /**
     * Unloading-side counterparts of the start fields; their setters store values unchanged, with
     * no "null" conversion.
     */
    private String endAddress;
    private String endContactPhone;
    /**
     * Both estimated times are kept as raw strings; nothing in this class parses or checks their
     * format.
     */
    private String estimatedEndTime;
    //卸貨地址GPS-X
    private String endGISX;
    //卸貨地址GPS-Y
    private String endGISY;
    private String custID;
    private String startContactPerson;
    private String endContactPerson;
    /**
     * Boxed Double, so weight and volume can be null when absent, while quantity is an int that
     * falls back to 0. Unboxing a null weight into a double throws a NullPointerException.
     */
    private Double weight;
    private Double volume;
    private int quantity;
    private String startAddressName;
    private String endAddressName;
    private String memo;
    private String cargoOwner;
    private String unit;
    private String customerName;
    private int isAbnormal; //是否有異常單
    /**
     * Leaves every field at its default: ints 0 and object fields null.
     */
    public CarOrderResponse() {

    }

    /**
     * Copies all 28 fields through the source's getters and assigns them straight to the fields,
     * bypassing the setters. Any literal "null" held by the source is kept as is, and a null
     * argument throws a NullPointerException at the first getter call.
     */
    public CarOrderResponse(CarOrderResponse carOrderResponse){
        carOrderID=carOrderResponse.getCarOrderID();
        status=carOrderResponse.getStatus();
        isAbnormal=carOrderResponse.getIsAbnormal();
        orderNumber=carOrderResponse.getOrderNumber();
        orderDetailNumber=carOrderResponse.getOrderDetailNumber();
        dispathNumber=carOrderResponse.getDispathNumber();
        startAddress=carOrderResponse.getStartAddress();
        startContactPhone=carOrderResponse.getStartContactPhone();
        estimatedStartTime=carOrderResponse.getEstimatedStartTime();
        startGISX=carOrderResponse.getStartGISX();
        startGISY=carOrderResponse.getStartGISY();
        endAddress=carOrderResponse.getEndAddress();
        endContactPhone=carOrderResponse.getEndContactPhone();
        estimatedEndTime=carOrderResponse.getEstimatedEndTime();
        endGISX=carOrderResponse.getEndGISX();
        endGISY=carOrderResponse.getEndGISY();
        custID=carOrderResponse.getCustID();
        startContactPerson=carOrderResponse.getStartContactPerson();
        endContactPerson=carOrderResponse.getEndContactPerson();
        // Only the references are copied, but Double and String are immutable, so the copy and the
        // source cannot change each other through these values.
        weight=carOrderResponse.getWeight();
        volume=carOrderResponse.getVolume();
        quantity=carOrderResponse.getQuantity();
        startAddressName=carOrderResponse.getStartAddressName();
        endAddressName=carOrderResponse.getEndAddressName();
        memo= carOrderResponse.getMemo();
        cargoOwner=carOrderResponse.getCargoOwner();
        customerName=carOrderResponse.getCustomerName();
        unit=carOrderResponse.getUnit();
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getStartContactPerson() {
        return startContactPerson;
    }

    public void setStartContactPerson(String startContactPerson) {
        this.startContactPerson = startContactPerson;
    }

    public String getEndContactPerson() {
        return endContactPerson;
    }

    public void setEndContactPerson(String endContactPerson) {
        this.endContactPerson = endContactPerson;
    }

    public String getCustID() {
        return custID;
    }

    public void setCustID(String custID) {
        this.custID = custID;
    }

    public int getCarOrderID() {
        return carOrderID;
    }

    public void setCarOrderID(int carOrderID) {
        this.carOrderID = carOrderID;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderDetailNumber() {
        return orderDetailNumber;
    }

    public void setOrderDetailNumber(String orderDetailNumber) {
        this.orderDetailNumber = orderDetailNumber;
    }

    public String getDispathNumber() {
        return dispathNumber;
    }

    public void setDispathNumber(String dispathNumber) {
        this.dispathNumber = dispathNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStartAddress() {
        return startAddress;
    }

    /**
     * Unlike the name, memo, owner and unit setters below, this stores the argument unchanged, so
     * a literal "null" string is kept.
     */
    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getStartContactPhone() {
        return startContactPhone;
    }

    public void setStartContactPhone(String startContactPhone) {
        this.startContactPhone = startContactPhone;
    }

    public String getEstimatedStartTime() {
        return estimatedStartTime;
    }


    public void setEstimatedStartTime(String estimatedStartTime) {
        this.estimatedStartTime = estimatedStartTime;
    }

    /**
     * GPS values stay text; callers must parse them, and empty or non-numeric text is not rejected
     * here.
     */
    public String getStartGISX() {
        return startGISX;
    }

    public void setStartGISX(String startGISX) {
        this.startGISX = startGISX;
    }

    public String getStartGISY() {
        return startGISY;
    }

    public void setStartGISY(String startGISY) {
        this.startGISY = startGISY;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getEndContactPhone() {
        return endContactPhone;
    }

    public void setEndContactPhone(String endContactPhone) {
        this.endContactPhone = endContactPhone;
    }

    public String getEstimatedEndTime() {
        return estimatedEndTime;
    }

    public void setEstimatedEndTime(String estimatedEndTime) {
        this.estimatedEndTime = estimatedEndTime;
    }

    public String getEndGISX() {
        return endGISX;
    }

    public void setEndGISX(String endGISX) {
        this.endGISX = endGISX;
    }

    public String getEndGISY() {
        return endGISY;
    }

    public void setEndGISY(String endGISY) {
        this.endGISY = endGISY;
    }

    /**
     * Returns the raw int flag, with no mapping to a boolean.
     */
    public int getIsAbnormal() {
        return isAbnormal;
    }

    public void setIsAbnormal(int isAbnormal) {
        this.isAbnormal = isAbnormal;
    }

    public String getStartAddressName() {
        return startAddressName;
    }

    public void setStartAddressName(String startAddressName) {
        // Only the four-character text "null" is replaced. For example,
        // setStartAddressName("null") stores "", while setStartAddressName(null) stores a null
        // reference, because "null".equals(null) is false.
        this.startAddressName = "null".equals(startAddressName) ? "" : startAddressName;
    }

    public String getEndAddressName() {
        return endAddressName;
    }

    public void setEndAddressName(String endAddressName) {
        this.endAddressName = "null".equals(endAddressName) ? "" : endAddressName;
    }

    public String getMemo() { return memo; }

    /**
     * The parameter is named remark but it fills memo, using the same "null"-to-empty rule.
     */
    public void setMemo(String remark) {
        this.memo = "null".equals(remark) ? "" : remark;
    }

    public String getCargoOwner() {
        return cargoOwner;
    }

    public void setCargoOwner(String cargoOwner) {
        this.cargoOwner = "null".equals(cargoOwner) ? "" : cargoOwner;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = "null".equals(customerName) ? "" : customerName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        // Same rule as the other name setters: "null" becomes "", and any other value, including a
        // real null, is stored as given.
        this.unit = "null".equals(unit) ? "" : unit;
    }
}
