/*
 * Keeps endpoint and locale settings in static fields that getInstance fills once, on its first
 * call; the instance getters then return them. Each URL takes a system property when one is set
 * and a built-in default otherwise, while the country is fixed to VN and the locale to English.
 * Because only getInstance sets these fields, getWebUrl and the other getters return null until
 * getInstance has run once. runSetIP can later rewrite strServletUrl in place.
 */
package com.belmevex.workhour.data.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.URL;
import java.util.Locale;

public class Setting {
    static Setting settingInstance;
    /**
     * Stays NO until getInstance runs.
     */
    static cType country = cType.NO;
    static Locale locale;
    static String strWebUrl, strDomain, strServletUrl, strAppNAme, strChatUrl;
    static String strWebOtherUrl = "https://driver-tw.example/E_Driver/login.html";
    static String strGPSIP = "", strGPSPort = "";

    public static Setting getInstance() {
        if (settingInstance == null) {
            settingInstance = new Setting();

            {
                country = cType.VN;
                locale = Locale.ENGLISH;
                strAppNAme = "E Driver VN";
                // strWebUrl is built from this value by appending /login.html, so overriding the
                // domain property changes both.
                strDomain = System.getProperty("workhour.domain", "https://www.portal.example/E_Driver");
                strWebUrl = strDomain + "/login.html";
                strServletUrl = System.getProperty("workhour.servlet", "https://soap.portal.example:8443/VN_WorkHour/EDriver_SOAP");
                strChatUrl = System.getProperty("workhour.chat", "http://203.0.113.10:3000");
                // With these empty defaults, getGPSIP and getGPSPort return empty strings unless
                // the properties are set.
                strGPSIP = System.getProperty("workhour.gps.host", "");
                strGPSPort = System.getProperty("workhour.gps.port", "");
            }

            Tools.setLog("APP", strAppNAme);
        }
        return settingInstance;
    }

    /**
     * Returns true only when the active network is not Wi-Fi and the operator code equals the one
     * compared below. Any exception, such as a null active network, is caught and yields false.
     */
    static boolean isOtherUrl() {
        boolean blnOtherUrl = false;
        try {
            ConnectivityManager con = (ConnectivityManager) ContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = con.getActiveNetworkInfo();

            TelephonyManager tel = (TelephonyManager) ContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);

            String nationalOperator;
            if (activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
                nationalOperator = tel.getNetworkOperator();
                if (nationalOperator.equals("46689")) {
                    blnOtherUrl = true;
                }
            } else {
                // This value is only used for the log line; the Wi-Fi branch never sets the flag.
                nationalOperator = "TYPE_WIFI";
            }
            Tools.setLog("TM ID:", nationalOperator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blnOtherUrl;
    }

    public enum cType {
        NO, TW, TH, MY, IND, VN
    }

    public cType getcountry() {
        return country;
    }

    public String getWebUrl() {
        return strWebUrl;
    }

    public String getServletUrl() {
        return strServletUrl;
    }

    public String getChatUrl() {
        return strChatUrl;
    }

    public static String getGPSIP() {
        return strGPSIP;
    }

    public static String getGPSPort() {
        return strGPSPort;
    }

    public String getDomain() {
        return strDomain;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Prefers the web address once it is longer than five characters, so a five-character value
     * still falls back to strAddress.
     */
    public static String getAddress() {
        if (GlobalData.strWebAddress != null && GlobalData.strWebAddress.length() > 5) {
            return GlobalData.strWebAddress;
        } else {
            return GlobalData.strAddress;
        }
    }

    /**
     * Resolves the servlet host and rewrites strServletUrl to that address on port 8084, keeping
     * the URL's scheme, so an https servlet stays https. The DNS lookup blocks, so run this off the
     * main thread. On failure the URL is left as it was.
     */
    static class runSetIP implements Runnable {
        public void run() {
            try {
                URL url = new URL(strServletUrl);
                InetAddress ip = InetAddress.getByName(url.getHost());
                strServletUrl = url.getProtocol() + "://" + ip.getHostAddress() + ":8084/EDriver_SOAP/EDriver_SOAP";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
