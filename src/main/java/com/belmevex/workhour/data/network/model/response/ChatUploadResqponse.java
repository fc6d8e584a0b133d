package com.belmevex.workhour.data.network.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatUploadResqponse {
    @Expose
    @SerializedName(value = "status")
    private int status;

    /**
     * The uploaded data as message html: an img tag for images, a link for files.
     */
    @Expose
    @SerializedName(value = "message")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
