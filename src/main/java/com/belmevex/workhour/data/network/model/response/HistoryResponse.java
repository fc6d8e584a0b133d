/*
 * Holds one history record of a measurement: driver, car, customer, alcohol reading, test time,
 * usage count, image, slope and temperature values, and two standard fields. It implements
 * Android's Parcelable so the record can be packed into a Parcel and rebuilt from one.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order. The
 * nullable alcohol value is framed with a presence byte.
 */
package com.belmevex.workhour.data.network.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *歷史資料 OUT MODEL
 */
public class HistoryResponse implements Parcelable {
    private int id;
    private String driverName;//司機姓名
    private int driverID;
    private String carNumber;//車號
    private String carUnicode;
    private String cust_id;
    /**
     * Boxed Float that may be null; the parcel code writes a marker byte so a null value survives
     * the round trip.
     */
    private Float alcohol;
    private String time;//測試時間

    private int usageCount;

    private String image;
    /**
     * Two separate fields share the "standard" name: isStandard is an int and standard is a
     * String, each with its own setStandard overload.
     */
    private int isStandard;
    private int checkSlop;
    private int nowSlop;
    private int checkTemp;
    private int nowTemp;
    private String standard;

    public String getCust_id() {
        return cust_id;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    /**
     * Sets only driverName, alcohol and time; ints stay 0 and the other object fields stay null.
     */
    public HistoryResponse(String driverName, Float alcohol, String time) {
        this.driverName = driverName;
        this.alcohol = alcohol;
        this.time = time;
    }

    public HistoryResponse() {
    }

    public int getDriverID() {
        return driverID;
    }

    public void setDriverID(int driverID) {
        this.driverID = driverID;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public int getIsStandard() {
        return isStandard;
    }

    /**
     * This int overload writes isStandard, not standard, so setStandard(1) and setStandard("1")
     * change different fields. Read this one back with getIsStandard.
     */
    public void setStandard(int isStandard) {
        this.isStandard = isStandard;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public Float getAlcohol() {
        return alcohol;
    }

    public void setAlcohol(Float alcohol) {
        this.alcohol = alcohol;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUsageCount() {
        return usageCount;
    }

    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getNowSlop() {
        return nowSlop;
    }

    public void setNowSlop(int nowSlop) {
        this.nowSlop = nowSlop;
    }

    public int getCheckSlop() {
        return checkSlop;
    }

    public void setCheckSlop(int checkSlop) {
        this.checkSlop = checkSlop;
    }

    public int getCheckTemp() {
        return checkTemp;
    }

    public void setCheckTemp(int checkTemp) {
        this.checkTemp = checkTemp;
    }

    public int getNowTemp() {
        return nowTemp;
    }

    public void setNowTemp(int nowTemp) {
        this.nowTemp = nowTemp;
    }

    public String getCarUnicode() {
        return carUnicode;
    }

    public void setCarUnicode(String carUnicode) {
        this.carUnicode = carUnicode;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the parcel layout: id, driverName, carNumber, alcohol,
        // time, usageCount, image, standard, isStandard, driverID, carUnicode, cust_id, checkSlop,
        // nowSlop, checkTemp, nowTemp. Any added field must go at the same position in the Parcel
        // constructor.
        dest.writeInt(id);
        dest.writeString(driverName);
        dest.writeString(carNumber);
        // For example, alcohol 0.15 writes byte 1 followed by the float 0.15f, while null writes
        // byte 0 and no float.
        if (alcohol == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeFloat(alcohol);
        }
        dest.writeString(time);
        dest.writeInt(usageCount);
        dest.writeString(image);
        dest.writeString(standard);
        dest.writeInt(isStandard);
        dest.writeInt(driverID);
        dest.writeString(carUnicode);
        dest.writeString(cust_id);
        dest.writeInt(checkSlop);
        dest.writeInt(nowSlop);
        dest.writeInt(checkTemp);
        dest.writeInt(nowTemp);
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them; CREATOR calls this
     * constructor.
     */
    protected HistoryResponse(Parcel in) {
        id = in.readInt();
        driverName = in.readString();
        carNumber = in.readString();
        // Any nonzero marker is taken to mean a float follows, which matches the 1 written for a
        // present value.
        if (in.readByte() == 0) {
            alcohol = null;
        } else {
            alcohol = in.readFloat();
        }
        time = in.readString();
        usageCount = in.readInt();
        image = in.readString();
        standard = in.readString();
        isStandard = in.readInt();
        driverID = in.readInt();
        carUnicode = in.readString();
        cust_id = in.readString();
        checkSlop = in.readInt();
        nowSlop = in.readInt();
        checkTemp = in.readInt();
        nowTemp = in.readInt();
    }

    /**
     * Parcelable requires a public static final field named CREATOR, which is used to rebuild
     * instances and arrays from a Parcel.
     */
    public static final Creator<HistoryResponse> CREATOR = new Creator<HistoryResponse>() {
        @Override
        public HistoryResponse createFromParcel(Parcel in) {
            return new HistoryResponse(in);
        }

        @Override
        public HistoryResponse[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new HistoryResponse[size];
        }
    };


}
