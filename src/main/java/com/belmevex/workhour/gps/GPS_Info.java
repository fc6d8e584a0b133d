package com.belmevex.workhour.gps;

public class GPS_Info {
    public String unicode;
    public String mobileImei;
    public String warm;
    public String date;//日期
    public String time;//時間
    /**
     * Preformatted text fields, joined as-is into the line GPS_Socket.SendGPS writes.
     */
    public String gpsx;//經度
    public String gpsy;//緯度
    public String speed;//速度
    public String direction;//方向
    public String status;//狀態
}
