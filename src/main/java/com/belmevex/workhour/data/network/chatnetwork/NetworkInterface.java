/*
 * Declares the chat server endpoints that Retrofit turns into Call objects through NetworkClient.
 * Form endpoints send URL-encoded fields, upload sends one multipart part, and the device-ID
 * update sends a JSON body through a Gson converter that writes only @Expose fields. Every fixed
 * path starts with a slash, so it resolves from the host root and drops any path in the base URL.
 */
package com.belmevex.workhour.data.network.chatnetwork;

import com.belmevex.workhour.data.network.model.request.UpdateDeviceIdRequest;
import com.belmevex.workhour.data.network.model.response.ChatHistoryResqponse;
import com.belmevex.workhour.data.network.model.response.ChatLoginResqponse;
import com.belmevex.workhour.data.network.model.response.ChatUploadResqponse;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

// Retrofit 2 Interface
public interface NetworkInterface {
    @POST("/update-device-id")
    Call<ResponseBody> updateDeviceId(@Body UpdateDeviceIdRequest updateDeviceIdRequest);

    @FormUrlEncoded
    @POST("/login")
    Call<ChatLoginResqponse> login(
            @Field("username") String username,
            @Field("password") String password,
            @Field("type") int type
    );

    /**
     * The caller builds the part, including its form field name and file name.
     */
    @Multipart
    @POST("/upload")
    Call<ChatUploadResqponse> uploadFile(
            @Part MultipartBody.Part file
    );

    @FormUrlEncoded
    @POST("/upload-base64-image")
    Call<ChatUploadResqponse> uploadImageBase64(
            @Field("image_data") String base64Image
    );

    /**
     * The timestamp goes out under the field name currentMessTime, alongside the page number.
     */
    @FormUrlEncoded
    @POST("/get-chat-history")
    Call<ChatHistoryResqponse> getChatHistory(
            @Field("room_name") String roomName,
            @Field("page") int page,
            @Field("currentMessTime") long timestamp
    );

    @FormUrlEncoded
    @POST("/save-setting")
    Call<ResponseBody> saveSetting(
            @Field("setting") String setting,
            @Field("User_ID") String User_ID
    );

    /**
     * Retrofit uses the given URL, absolute or relative to the base, and returns the raw body for
     * the caller to read or save.
     */
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

}
