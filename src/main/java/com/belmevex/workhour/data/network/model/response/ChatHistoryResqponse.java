/*
 * Gson model of the reply that carries chat history: a status code and the list of messages.
 */
package com.belmevex.workhour.data.network.model.response;

import com.belmevex.workhour.data.network.model.chat.Message;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatHistoryResqponse {
    @Expose
    @SerializedName(value = "status")
    private int status;

    /**
     * Oldest message first.
     */
    @Expose
    @SerializedName(value = "messages")
    private List<Message> messages;

    public int getStatus() {
        return status;
    }

    /**
     * Null when the reply has no "messages" key, because Gson then leaves the field unset.
     */
    public List<Message> getMessages() {
        return messages;
    }
}
