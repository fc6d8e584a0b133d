package com.belmevex.workhour.data.network.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Room implements Serializable {
    @Expose
    @SerializedName(value = "room_name")
    private String roomName;

    @Expose
    private String name;

    @Expose
    private String avatar;

    /**
     * The other party of the room, sent as the receiver of messages.
     */
    @Expose
    @SerializedName(value = "User_ID")
    private String userID;

    @Expose
    @SerializedName(value = "unread_messages")
    private int unreadMessages;

    @Expose
    private boolean active;

    /**
     * Kept on the client only, oldest message first. The server never sends it.
     */
    private List<Message> history = new ArrayList<>();

    public String getRoomName() {
        return roomName;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserID() {
        return userID;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<Message> getHistory() {
        if (history == null) {
            history = new ArrayList<>();
        }
        return history;
    }

    public void setHistory(List<Message> history) {
        this.history = history;
    }

    /**
     * Appends message at the end. Returns false, changing nothing, when a message with the same id
     * is already there or the message belongs to another room.
     */
    public boolean addNewMessagetoHistory(Message message) {
        if (message.getRoomName() != null && roomName != null && !roomName.equals(message.getRoomName())) {
            return false;
        }
        for (Message m : getHistory()) {
            if (m.getId() == message.getId()) {
                return false;
            }
        }
        getHistory().add(message);
        return true;
    }

    /**
     * Inserts the older messages at the top in the given order, leaving out ids already present.
     * Returns how many were inserted at index 0.
     */
    public int addHistoryMessagetoHistory(List<Message> messages) {
        Set<Integer> ids = new HashSet<>();
        for (Message m : getHistory()) {
            ids.add(m.getId());
        }
        List<Message> block = new ArrayList<>();
        for (Message m : messages) {
            if (ids.add(m.getId())) {
                block.add(m);
            }
        }
        getHistory().addAll(0, block);
        return block.size();
    }
}
