/*
 * Gson model of a chat user: the id, the avatar and an unread message count, read from the JSON
 * keys that the annotations name.
 */
package com.belmevex.workhour.data.network.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {
    @Expose
    @SerializedName(value = "User_ID")
    private String userId;

    @Expose
    private String avatar;

    @Expose
    @SerializedName(value = "unread_messages")
    private int unreadMessages;

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * avatar is the only field with a setter, so it can be replaced on the client after parsing.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }
}
