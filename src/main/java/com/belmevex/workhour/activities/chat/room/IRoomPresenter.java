package com.belmevex.workhour.activities.chat.room;

import com.belmevex.workhour.activities.base.IBasePresenter;
import com.belmevex.workhour.data.network.model.chat.Room;

/**
 * Contract for the room list presenter.
 */
public interface IRoomPresenter extends IBasePresenter {
    void readRoom(Room room);
}
