/*
 * Declares the persisted app settings: a saved position, first-run flags, notification options,
 * per-id lists of read message numbers and a cached conversation list.
 */
package com.belmevex.workhour.data.prefs;

import com.belmevex.workhour.data.network.model.chat.Room;

import java.util.List;

public interface IPreferencesHelper {
    void putPosition(int position);
    int getPosition();

    void putFirstInstall(boolean isFirst);
    boolean isFirstInstall();

    void putFirstSearch(boolean isFirst);
    boolean isFirstSearch();

    void putRingtone(boolean isRingtone);
    boolean isRingtone();

    void putVibrate(boolean isVibrate);
    boolean isVibrate();

    void putShowWindowRemind(boolean isShowWindowRemind);
    boolean isShowWindowRemind();

    /**
     * Lists are stored and read per id, so each id keeps its own set.
     */
    void putListMessageRead(String id, List<Integer> list);
    List<Integer> getListMessageRead(String id);

    void putChatConversationList(List<Room> roomList);
}
