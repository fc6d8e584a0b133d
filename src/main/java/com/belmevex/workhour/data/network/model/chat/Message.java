/*
 * Holds one chat message as exchanged with the chat server through Gson. Fields marked @Expose are
 * mapped to JSON, and nickname is also accepted from a sender key. incoming is set on the device
 * by comparing the sender with the current user. The message text may hold HTML, and three helpers
 * parse it with Jsoup to pull out an image source, a link URL or the link text, returning null
 * when there is none.
 */
package com.belmevex.workhour.data.network.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Message implements Serializable {
    @Expose
    private int id;

    @Expose
    @SerializedName(value = "nickname", alternate = "sender")
    private String nickname;

    @Expose
    private String message;

    private boolean incoming;

    @Expose
    private long time;

    @Expose
    @SerializedName(value = "room_name")
    private String roomName;

    @Expose
    @SerializedName(value = "receiver_read")
    private int receiverRead;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Takes the src of the first img that has one: a message of <img src="a.png"> gives a.png, and
     * plain text gives null. Any exception during parsing is swallowed and null is returned.
     */
    public String getImageMessage() {
        String imageUrl = null;
        try {
            Document doc = Jsoup.parse(message);
            Element imgElement = doc.selectFirst("img[src]");
            if (imgElement != null) {
                imageUrl = imgElement.attr("src");
            }
        } catch (Exception ignored) { }

        return imageUrl;
    }

    public String getFileUrlMessage() {
        String fileUrl = null;
        try {
// Parse the HTML string
            Document doc = Jsoup.parse(message);

// Select the <a> tag and get the URL
            Element aElement = doc.selectFirst("a[href]");
            if (aElement != null) {
                fileUrl = aElement.attr("href");
            }
        } catch (Exception ignored) { }

        return fileUrl;
    }

    /**
     * Uses the same first a[href] as getFileUrlMessage, so the name and the URL always come from
     * one link.
     */
    public String getFileNameMessage() {
        String fileName = null;
        try {
            Document doc = Jsoup.parse(message);

// Select the <a> tag and get the text inside it
            Element aElement = doc.selectFirst("a[href]");
            if (aElement != null) {
                fileName = aElement.text();
            }
        } catch (Exception ignored) { }

        return fileName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isIncoming() {
        return incoming;
    }

    /**
     * Incoming means the sender differs from the current user's ID. If the user or its ID is null,
     * the exception is swallowed and incoming keeps its previous value.
     */
    public void setIncoming(User currentUser) {
        try {
            this.incoming = !currentUser.getUserId().equals(this.nickname);
        } catch (Exception ignored) { }
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getReceiverRead() {
        return receiverRead;
    }

    public void setReceiverRead(int receiverRead) {
        this.receiverRead = receiverRead;
    }

    /**
     * An id or time of 0, the defaults when the JSON lacks them, makes the message invalid.
     */
    public boolean isValid() {
        return id > 0 && time > 0;
    }
}
