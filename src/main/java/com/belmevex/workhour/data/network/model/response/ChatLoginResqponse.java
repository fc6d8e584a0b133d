/*
 * Gson model of the chat login reply: a status, a token, a user, settings that hold template
 * messages, a nested data object with a second user, and the room list. Each nested object is null
 * when its key is absent from the JSON.
 */
package com.belmevex.workhour.data.network.model.response;

import com.belmevex.workhour.data.network.model.chat.Room;
import com.belmevex.workhour.data.network.model.chat.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatLoginResqponse {
    @Expose
    @SerializedName(value = "status")
    private int status;

    @Expose
    @SerializedName(value = "token")
    private String token;

    @Expose
    @SerializedName(value = "user")
    private User user;

    @Expose
    @SerializedName(value = "setting")
    private Setting setting;

    @Expose
    @SerializedName(value = "data")
    private Data data;

    /**
     * Rooms parsed here can take messages at once, because Room.getHistory creates its list when
     * none is set.
     */
    @Expose
    @SerializedName(value = "rooms")
    private List<Room> roomList;

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public Setting getSetting() {
        return setting;
    }

    public Data getData() {
        return data;
    }

    public List<Room> getRoomList() {
        return roomList;
    }

    /**
     * Maps the "setting" object; its "messagetemplate" array becomes a list of plain strings.
     */
    public static class Setting {
        @Expose
        @SerializedName(value = "messagetemplate")
        private List<String> templateMessages;

        public List<String> getTemplateMessages() {
            return templateMessages;
        }
    }

    /**
     * Wraps the "data" object, which carries its own "user" separate from the top-level one.
     */
    public static class Data {
        @Expose
        @SerializedName(value = "user")
        private User user;

        public User getUser() {
            return user;
        }
    }
}
