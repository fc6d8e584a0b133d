package com.belmevex.workhour.activities.main;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belmevex.workhour.activities.dispath.DispathActivity;
import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.data.global.UserData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The page's window.Android. Bridge methods run on the WebView's JavaBridge thread, so each one
 * hands its work to the activity's UI thread. The two static methods call the page's
 * webView_connect namespace and are called from the UI thread.
 */
public class SendToJS {
    private MainActivity activity;

    public SendToJS(MainActivity activity, Context context) {
        this.activity = activity;
    }

    public static void onNotificationMessageReceived(WebView webView, String data) {
        webView.loadUrl("javascript:webView_connect.onNotificationMessageReceived(" + JSONObject.quote(data) + ")");
    }

    /**
     * status 1 when the app comes to the front, 2 when it goes to the back.
     */
    public static void sendStatusApp(WebView webView, int status) {
        webView.loadUrl("javascript:webView_connect.sendStatusApp(" + status + ")");
    }

    @JavascriptInterface
    public void openAlcoholActivity(String jsonData, String language, String functionRight) {
        activity.runOnUiThread(() -> activity.openAlcoholActivity(jsonData, language, functionRight));
    }

    @JavascriptInterface
    public void openBloodActivity(String jsonData, String language, String functionRight) {
        activity.runOnUiThread(() -> activity.openBloodActivity(jsonData, language, functionRight));
    }

    @JavascriptInterface
    public void openNewRNActivity(String driverName, String carNumber, int driverId, int Type, String language, String functionRight,
                                  String token, String car_unicode, String listCar, String pageName, String cust_ID, String TeamID) {
        activity.runOnUiThread(() -> activity.openNewRNActivity(driverName, carNumber, driverId, Type, language, functionRight,
                token, car_unicode, listCar, pageName, cust_ID, TeamID));
    }

    @JavascriptInterface
    public void openDispathActivity(int type, String language, String functionRight, int driverID) {
        activity.runOnUiThread(() -> {
            // A dispatch push reopens the screen with these, as openNewRNActivity leaves them.
            GlobalData.driverID = String.valueOf(driverID);
            GlobalData.localeName = language;
            GlobalData.functionRight = functionRight;
            Intent intent = new Intent(activity, DispathActivity.class);
            intent.putExtra("Type", type);
            intent.putExtra("Language", language);
            intent.putExtra("FunctionRight", functionRight);
            intent.putExtra("DriverID", driverID);
            activity.startActivity(intent);
        });
    }

    @JavascriptInterface
    public void openCameraView() {
        activity.runOnUiThread(activity::openCameraView);
    }

    @JavascriptInterface
    public void choosePicture() {
        activity.runOnUiThread(activity::choosePicture);
    }

    @JavascriptInterface
    public void createWebPrintJob(String html) {
        activity.runOnUiThread(() -> activity.createWebPrintJob(html));
    }

    /**
     * custOption is a comma-separated list of option codes, e.g. "1H,9H" ("9H" turns on chat).
     */
    @JavascriptInterface
    public void setUserData(String account, String password, String custOption) {
        UserData userData = UserData.getInstance();
        userData.setAccount(account);
        userData.setPassword(password);
        userData.setCustOption(new ArrayList<>(Arrays.asList(custOption.split(","))));
    }

    @JavascriptInterface
    public void setLanguage(String language) {
        UserData.getInstance().setLanguage(language);
        activity.runOnUiThread(activity::setLocale);
    }

    /**
     * isLogin true starts GPS reporting for the car, false stops it; checkGPSStatus logs it to the
     * servlet first.
     */
    @JavascriptInterface
    public void setGPSStatus(boolean isLogin, String carUnicode, String carNumber) {
        GlobalData.strgetUnicode = carUnicode;
        GlobalData.strSHowCarNumber = carNumber;
        GlobalData.mobileGPSType = isLogin ? GlobalData.MobileGPSType.login : GlobalData.MobileGPSType.logout;
        activity.runOnUiThread(activity::checkGPSStatus);
    }

    /**
     * Answers through webView_connect.receiveString.
     */
    @JavascriptInterface
    public void sendUUID() {
        activity.runOnUiThread(() -> activity.SendData(GlobalData.UUID, MainActivity.webView));
    }

    /**
     * Answers through webView_connect.receiveString.
     */
    @JavascriptInterface
    public void sendFCMToken() {
        activity.runOnUiThread(() -> activity.SendData(GlobalData.GCM_TOKEN, MainActivity.webView));
    }
}
