/*
 * Process-wide mutable statics shared by the other classes, such as the address fields read by
 * Setting.getAddress and the test flag and tag used by Tools.
 */
package com.belmevex.workhour.data.global;

import android.content.res.Resources;

import com.belmevex.workhour.sqldb.DBTools;

public class GlobalData {
    /*是否顯示Debug 訊息*/
    public static boolean blnTest = true;
    public static String strTag = "eup";
    public static String strAddress = "";
    public static String strWebAddress = "";

    public static String UUID = "";

    public static double Lat, Long;

    //GCM Token;
    public static String GCM_TOKEN = "";
    public static String IMEI = "";
    public static String driverID;
    public static String functionRight;

    public static String imageA = "";
    public static String localeName;
    public static DBTools DBData;
    /**
     * Must be assigned before Tools.setAddr or Tools.getMobileGPSMsg run, because both read
     * strings from it.
     */
    public static Resources res;

    public enum MobileGPSType {
        none, login, logout, programclose, newuserlogin, lowbattery, mobileclose,
    }

    public enum LocalDataType {
        ACCESS_BACKGROUND_LOCATION,
    }

    public static MobileGPSType mobileGPSType = MobileGPSType.none;
    public static String strSendUnicode = "";
    public static String strgetUnicode = "";
    public static String strSHowCarNumber = "";
    public static int intlocationSec = 3, intSendGPS = 30;
    /**
     * Tools.setGPSService resets this to false just before it starts the service.
     */
    public static boolean blnSocketSetClose = false;

    /**
     * Name of the SharedPreferences file used by Tools.readLocalDataStr and
     * Tools.writeLocalDataStr.
     */
    public static String LocalData = "driverlocal";
}
