/*
 * Lazily builds one shared Retrofit client for the chat server and keeps the access token in a
 * static field. The first call to getNetworkHelper creates the Gson converter, an OkHttp client
 * with a header interceptor and the NetworkInterface proxy, and later calls reuse that proxy.
 * Passing a non-null token replaces the stored one without rebuilding anything.
 */
package com.belmevex.workhour.data.network.chatnetwork;

import com.belmevex.workhour.data.global.Setting;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkClient {
    /**
     * Read once when the class loads, so a chat URL changed in Setting afterwards is not picked
     * up.
     */
    public static final String BASE_URL = Setting.getInstance().getChatUrl();
    private static NetworkInterface networkInterface;
    private static String token;

    /**
     * Passing null keeps whatever token is already stored.
     */
    public static NetworkInterface getNetworkHelper() {
        return getNetworkHelper(null);
    }


    public static String getToken() {
        return token;
    }

    public static NetworkInterface getNetworkHelper(String token) {
        if (token != null) {
            NetworkClient.token = token;
        }
        if (networkInterface == null) {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();

            // The stored token is read on every request
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request original = chain.request();
                // Read at request time, so a token set after the client was built still applies.
                String currentToken = NetworkClient.token;
                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("x-access-token", currentToken == null ? "" : currentToken);
                Request request = requestBuilder.build();
                return chain.proceed(request);
            });

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            networkInterface = retrofit.create(NetworkInterface.class);
        }
        return networkInterface;
    }

}
