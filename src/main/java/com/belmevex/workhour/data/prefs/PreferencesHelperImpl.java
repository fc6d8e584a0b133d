/*
 * Stores app settings in one private SharedPreferences file, with one key per setting. Each setter
 * uses apply(), which updates the in-memory values at once and writes to disk in the background,
 * so a getter called right after sees the new value. Getters supply defaults for keys never
 * written: true for the boolean flags and 0 for the position.
 */
package com.belmevex.workhour.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belmevex.workhour.data.network.model.chat.Room;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PreferencesHelperImpl implements IPreferencesHelper {

    private static final String FILE_NAME = "com.webviewtest.eup.webviewtest";
    private static final String HOME_FAVORITE_ID = "HOME_FAVORITE_ID";
    private static final String FIRST_CLICK_FAVORITE = "FIRST_CLICK_FAVORITE";
    private static final String POSITION_SELECTED_ALCOHOL = "position_selected_alcohol";
    private static final String FIRST_INSTALL = "first_install";
    private static final String FIRST_SEARCH = "first_search";
    private static final String RINGTONE = "ring_tone";
    private static final String VIBRATE = "vibrate";
    private static final String SHOW_WINDOW_REMIND = "show_window_remind";

    private static final String LIST_MESSAGE_HAVE_READ = "list_message_have_read";

    private static final String GCM_ACCESS_TOKEN = "GCM_ACCESS_TOKEN";
    private static final String CHAT_CACHE_TEMPLATE_MESSAGE = "CHAT_CACHE_TEMPLATE_MESSAGE";
    private static final String CHAT_CACHE_CONVERSATION_LIST = "CHAT_CACHE_CONVERSATION_LIST";

    /**
     * Opened once in the constructor; every getter and setter shares it.
     */
    private final SharedPreferences mPrefs;
    /**
     * Turns the room list into JSON for the conversation cache.
     */
    Gson gson = new Gson();

    public PreferencesHelperImpl(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        mPrefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Kept as a string, defaulting to "True" until setFirstClickFavorite stores another value.
     */
    public String getFirstClickFavorite(){
        return mPrefs.getString(FIRST_CLICK_FAVORITE, "True");
    }

    public void setFirstClickFavorite(String isFirst){
        mPrefs.edit().putString(FIRST_CLICK_FAVORITE, isFirst).apply();
    }

    /**
     * Defaults to "0" when no favourite id is stored.
     */
    public String getHomeFavoriteId() {
        return mPrefs.getString(HOME_FAVORITE_ID, "0");
    }

    public void setHomeFavoriteId(String HomeFavoriteId) {
        mPrefs.edit().putString(HOME_FAVORITE_ID, HomeFavoriteId).apply();
    }

    @Override
    public void putPosition(int position) {
        mPrefs.edit().putInt(POSITION_SELECTED_ALCOHOL, position).apply();
    }

    @Override
    public int getPosition() {
        return mPrefs.getInt(POSITION_SELECTED_ALCOHOL, 0);
    }

    @Override
    public void putFirstInstall(boolean isFirst) {
        mPrefs.edit().putBoolean(FIRST_INSTALL, isFirst).apply();
    }

    @Override
    public boolean isFirstInstall() {
        return mPrefs.getBoolean(FIRST_INSTALL, true);
    }

    @Override
    public void putFirstSearch(boolean isFirst) {
        mPrefs.edit().putBoolean(FIRST_SEARCH, isFirst).apply();
    }

    @Override
    public boolean isFirstSearch() {
        return mPrefs.getBoolean(FIRST_SEARCH, true);
    }

    @Override
    public void putRingtone(boolean isRingtone) {
        mPrefs.edit().putBoolean(RINGTONE, isRingtone).apply();
    }

    @Override
    public boolean isRingtone() {
        return mPrefs.getBoolean(RINGTONE, true);
    }

    @Override
    public void putVibrate(boolean isVibrate) {
        mPrefs.edit().putBoolean(VIBRATE, isVibrate).apply();
    }

    @Override
    public boolean isVibrate() {
        return mPrefs.getBoolean(VIBRATE, true);
    }

    @Override
    public void putShowWindowRemind(boolean isShowWindowRemind) {
        mPrefs.edit().putBoolean(SHOW_WINDOW_REMIND, isShowWindowRemind).apply();
    }

    @Override
    public boolean isShowWindowRemind() {
        return mPrefs.getBoolean(SHOW_WINDOW_REMIND, true);
    }

    /**
     * Encodes the list as text with a comma before each number, under a key made of the prefix
     * plus id. For id "7" and [3, 15] the key is list_message_have_read7 and the value is ",3,15";
     * an empty list stores "".
     */
    @Override
    public void putListMessageRead(String id, List<Integer> list) {
        String result = "";
        for (int i = 0; i < list.size(); i++) {
            result += ("," + String.valueOf(list.get(i)));
        }
        mPrefs.edit().putString(LIST_MESSAGE_HAVE_READ + id, result).apply();
    }

    @Override
    public List<Integer> getListMessageRead(String id) {
        // A key never written reads as "" and yields an empty list.
        String list = mPrefs.getString(LIST_MESSAGE_HAVE_READ + id, "");
        // Splitting ",3,15" gives "", "3" and "15"; the leading empty piece is skipped, returning
        // [3, 15].
        String[] split = list.split(",");
        List<Integer> listResult = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            if (split[i].length() > 0 && !"".equals(split[i]))
                listResult.add(Integer.parseInt(split[i]));
        }
        return listResult;
    }

    /**
     * Replaces the whole cached list on each call; the stored value is the Gson JSON of every
     * Room, in order.
     */
    @Override
    public void putChatConversationList(List<Room> roomList) {
        String jsonStr = gson.toJson(roomList);
        Log.e("putChatConversationList", ": " + jsonStr);
        mPrefs.edit().putString(CHAT_CACHE_CONVERSATION_LIST, jsonStr).apply();
    }
}
