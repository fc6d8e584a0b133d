/*
 * Holds the chat state for the process in one shared instance, created lazily: the signed-in user,
 * the token, the login flag, the room list and the template messages. Rooms are found by their
 * room name. The per-room setters walk the list and change each room whose name matches. The
 * conversation screen keeps the stored history in step through setRoomHistory.
 */
package com.belmevex.workhour.activities.chat;

import com.belmevex.workhour.data.network.model.chat.Message;
import com.belmevex.workhour.data.network.model.chat.Room;
import com.belmevex.workhour.data.network.model.chat.User;

import java.util.ArrayList;
import java.util.List;

public class ChatData {
    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static ChatData instance;
    public boolean isLogin = false;
    private User user = new User();
    private String token = "";
    private List<Room> roomList = new ArrayList<>();
    private List<String> templateMessages = new ArrayList<>();

    private ChatData() {
    }

    public static ChatData getInstance() {
        if (instance == null) {
            instance = new ChatData();
        }
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<Room> getRoomList() {
        return roomList;
    }

    public void setRoomList(List<Room> rooms) {
        this.roomList = rooms;
    }

    /**
     * Returns the first room whose room name equals the argument, or null when the list is null,
     * empty or has no match. The argument is the receiver of equals, so a null name throws
     * NullPointerException once the list has rooms.
     */
    public Room getRoom(String roomName) {
        if (roomList != null && roomList.size() != 0) {
            for (Room r : roomList) {
                if (roomName.equals(r.getRoomName())) {
                    return r;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Uses the same search as getRoom but returns the position, with -1 for a null, empty or
     * unmatched list.
     */
    public int getRoomIndex(String roomName) {
        if (roomList != null && roomList.size() != 0) {
            for (int i = 0; i < roomList.size(); i++) {
                if (roomName.equals(roomList.get(i).getRoomName())) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Replaces in place each room whose name equals the new room's name, so duplicate names are
     * all replaced. An exception on one entry, such as a null new room or name, is swallowed and
     * the loop moves on. The result is null on every path.
     */
    public Room setRoom(Room newRoom) {
        if (roomList != null && roomList.size() != 0) {
            for (int i = 0; i < roomList.size(); i++) {
                Room room = roomList.get(i);
                try {
                    if (newRoom.getRoomName().equals(room.getRoomName())) {
                        roomList.set(i, newRoom);
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Adds up the unread counts of all rooms; for example, rooms with 2, 0 and 5 give 7.
     */
    public int getTotalUnreadMessages() {
        int count = 0;
        for (Room r : roomList) {
            count += r.getUnreadMessages();
        }
        return count;
    }

    public void setRoomUnreadMessages(String roomName, int unReadMessages) {
        if (roomList != null && roomList.size() != 0) {
            for (Room r : roomList) {
                try {
                    if (roomName.equals(r.getRoomName())) {
                        r.setUnreadMessages(unReadMessages);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public void setRoomHistory(String roomName, List<Message> history) {
        if (roomList != null && roomList.size() != 0) {
            for (Room r : roomList) {
                try {
                    if (roomName.equals(r.getRoomName())) {
                        r.setHistory(history);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns true only when a matching room's flag actually changed. A room that already holds
     * the value is passed over and the search goes on, so false means no room changed.
     */
    public boolean setRoomActive(String roomName, boolean isActive) {
        if (roomList != null && roomList.size() != 0) {
            for (Room r : roomList) {
                try {
                    if (roomName.equals(r.getRoomName())) {
                        if (r.isActive() != isActive) {
                            r.setActive(isActive);
                            return true;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    public List<String> getTemplateMessages() {
        return templateMessages;
    }

    public void setTemplateMessages(List<String> templateMessages) {
        this.templateMessages = templateMessages;
    }
}
