package com.belmevex.workhour.data.network;

import com.belmevex.workhour.data.global.Setting;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class NetworkRequest {

    private static NetworkRequest instance;

    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private final static String USER_AGENT = "Mozilla/5.0";

    public interface IRequestCallback {
        void onCompleted(JSONObject data);
        void onError(String error);
    }

    private NetworkRequest() {
    }

    public static NetworkRequest getInstance() {
        if (instance == null) {
            instance = new NetworkRequest();
        }
        return instance;
    }

    /**
     * Send a request to the servlet URL and receive a JSON response
     *
     * @param jsonParam the object to send request
     * @param callback receive response
     */
    public static void newRequest(JSONObject jsonParam, IRequestCallback callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = httpRequest(jsonParam.toString(), Setting.getInstance().getServletUrl());
                    callback.onCompleted(new JSONObject(response));
                } catch (Exception e) {
                    callback.onError(e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Send a request to the given URL and receive a JSON response
     *
     * @param urlParam the object to send request
     * @param httpUrl the URL to send the request to
     * @param callback receive response
     */
    public static void newRequest(String urlParam, String httpUrl, IRequestCallback callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = httpRequest(urlParam, httpUrl);
                    callback.onCompleted(new JSONObject(response));
                } catch (Exception e) {
                    callback.onError(e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Send a request and return the response body
     *
     * @param urlParam input value for request
     * @param httpUrl the URL to send the request to
     * @return result response of request
     * @throws Exception
     */
    private static String httpRequest(String urlParam, String httpUrl) throws Exception {
        System.out.println("NetworkRequest: " + httpUrl + "|" + urlParam);
        URL url = new URL(httpUrl);
        HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        con.setRequestMethod("GET");
        //add request header
        con.setRequestProperty("User-Agent", USER_AGENT);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("Param", urlParam);
        // Send the parameters in the request body
        con.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        wr.writeBytes(ParameterStringBuilder.getParamsString(parameters));
        wr.flush();
        wr.close();
        con.getResponseCode();
        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        //print result
        System.out.println("NetworkResponse: " + response);
        return response.toString();
    }

    public void close() {
        executorService.shutdown();
    }
}
