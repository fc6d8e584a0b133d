package com.belmevex.workhour.activities.chat.room;

import com.belmevex.workhour.activities.base.BasePresenterImpl;
import com.belmevex.workhour.activities.chat.ChatData;
import com.belmevex.workhour.data.network.model.chat.Room;

/**
 * Presenter for the chat room list.
 */
public class RoomPresenterImpl extends BasePresenterImpl<IRoomView> implements IRoomPresenter {

    RoomPresenterImpl(IRoomView iView) {
        super(iView);
    }

    /**
     * Opening a room counts all of its messages as read, so its unread count goes back to 0.
     */
    @Override
    public void readRoom(Room room) {
        ChatData.getInstance().setRoomUnreadMessages(room.getRoomName(), 0);
    }
}
