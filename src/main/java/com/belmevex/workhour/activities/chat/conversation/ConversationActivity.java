/*
 * Shows one chat room and passes user actions to the presenter. onCreate finds the room in the
 * shared ChatData by the name in the intent, sets up the socket, asks the presenter to create the
 * room and builds the list. The adapter is given the room's own history list, so messages added to
 * that list appear once the matching notify call runs. Incoming JSON is parsed with Gson, marked
 * incoming against the current user, added to the history and stored back into ChatData, and the
 * fully visible rows are then reported as read through SocketSendData. Picked images, photos and
 * files return through onActivityResult and are uploaded by the presenter.
 */
package com.belmevex.workhour.activities.chat.conversation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.base.BaseActivity;
import com.belmevex.workhour.activities.chat.ChatData;
import com.belmevex.workhour.activities.chat.dialog.ImageMessageFullScreenDialog;
import com.belmevex.workhour.activities.chat.dialog.PickTemplateMessageDialog;
import com.belmevex.workhour.activities.chat.dialog.SettingDialog;
import com.belmevex.workhour.data.network.model.chat.Message;
import com.belmevex.workhour.data.network.model.chat.Room;
import com.belmevex.workhour.data.network.model.chat.User;
import com.belmevex.workhour.data.network.socket.NetworkSocketUtils;
import com.belmevex.workhour.data.network.socket.SocketSendData;
import com.belmevex.workhour.utils.BitmapUtils;
import com.belmevex.workhour.utils.FileUtils;
import com.belmevex.workhour.utils.KeyboardUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConversationActivity extends BaseActivity<IConversationPresenter>
        implements IConversationView {

    public static final String TAG = "Chat ConversationActivity";
    /**
     * These request codes serve both permission requests and activity results;
     * onRequestPermissionsResult and onActivityResult switch on them.
     */
    public static final int CAMERA_REQUEST = 102;
    public static final int DOWNLOAD_FILE = 104;
    public static final int GALLERY_PICTURE = 101;
    public static final int CHOOSE_FILE = 103;
    public EditText messagetxt;
    public RecyclerView mRecylerView;
    public ConversationAdapter messageListAdapter;
    /**
     * onCreate replaces this with the room from ChatData. The adapter and every notify method read
     * this room's history list.
     */
    private Room currentRoom = new Room();
    private ChatData chatData = ChatData.getInstance();
    /**
     * Read once when the activity is built, so a later ChatData.setUser that swaps the object is
     * not seen here.
     */
    private User user = chatData.getUser();
    private TextView header;
    private SwipeRefreshLayout swipeContainer;
    private Gson gson = new Gson();
    private PickTemplateMessageDialog pickTemplateMessageDialog;
    private ImageMessageFullScreenDialog imageMessageFullScreenDialog;
    private SettingDialog settingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        if (i != null) {
            try {
                Bundle extras = i.getExtras();
                String roomName = extras.getString("PASS_CURRENT_ROOM");
                // A room name that is unknown makes getRoom return null. The empty default Room
                // stays only if reading the extras throws.
                currentRoom = chatData.getRoom(roomName);
            } catch (Exception e) {
            }
            // A room missing from the chat data has nothing to show, so the screen closes.
            if (currentRoom == null) {
                finish();
                return;
            }
            // Reached only when an intent is present and the room was found.
            NetworkSocketUtils.getInstance().setupSocket(this);
        }
        // With no intent, the empty default Room is kept and the screen still opens.
        setContentView(R.layout.chat_conversation_layout);
        messagetxt = findViewById(R.id.inputMsg);

        header = findViewById(R.id.header);
        if (header != null && currentRoom != null) {
            header.setText(currentRoom.getName());
        }

        presenter.createRoom(user, currentRoom);
        setupView();
    }

    private void setupView() {
        swipeContainer = findViewById(R.id.swipeContainer);
        // Pull-to-refresh asks for history. initLoad is true only while the room has no messages
        // yet. loadedChatHistory stops the spinner.
        swipeContainer.setOnRefreshListener(() -> {
            boolean initLoad = (currentRoom.getHistory().size() == 0);
            presenter.getChatHistory(currentRoom, initLoad);
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        KeyboardUtils.addKeyboardToggleListener(this, isOpen -> {
            if (isOpen) {
                scrollToBottom();
            }
        });

        mRecylerView = (RecyclerView) findViewById(R.id.conversationRecyclerView);
        // The layout manager defined below catches IndexOutOfBoundsException during layout instead
        // of letting it propagate.
        mRecylerView.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext()));
        User roomUser = new User();
        roomUser.setAvatar(currentRoom.getAvatar());
        // The adapter reads the room's history list directly, so no copy has to be kept in sync.
        // roomUser carries only the room avatar, which is drawn beside incoming rows.
        messageListAdapter = new ConversationAdapter(currentRoom.getHistory(), roomUser, this);
        messageListAdapter.setHasStableIds(true);
        mRecylerView.setAdapter(messageListAdapter);

        // Messages the room already holds are announced as one insertion at the top. That call
        // also stores the history and reports the visible rows as read.
        if (currentRoom.getHistory().size() > 0) {
            notifyMessageHistoryInserted(currentRoom.getHistory().size(), true);
        }

        // Returning false lets the list go on handling the touch after the keyboard is hidden.
        mRecylerView.setOnTouchListener((view, motionEvent) -> {
            hideKeyboard();
            return false;
        });
    }

    /**
     * An empty field sends nothing, though text of only spaces is still sent. The field is cleared
     * and the list scrolled only after the presenter is called.
     */
    private void sendMessage() {
        try {
            String message = messagetxt.getText().toString();
            if (!message.isEmpty()) {
                presenter.sendMessage(user, currentRoom, message);
                messagetxt.setText("");
                scrollToBottom();
            }
        } catch (Exception e) {
            Log.d(TAG, "setupView: " + e.getMessage());
        }
    }

    /**
     * Reports each completely visible message as read. For example, if positions 3 to 6 are fully
     * shown, history entries 3, 4, 5 and 6 go to SocketSendData.read. A -1 from either finder
     * means no row is fully shown, and nothing is sent. Adapter positions are used as history
     * indexes.
     */
    private void updateReadMessages() {
        try {
            int firstVisibleMessagePos = ((LinearLayoutManager) mRecylerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            int lastVisibleMessagePos = ((LinearLayoutManager) mRecylerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (firstVisibleMessagePos >= 0 && lastVisibleMessagePos >= 0) {
                if (lastVisibleMessagePos >= messageListAdapter.getItemCount()) {
                    return;
                }
                if (lastVisibleMessagePos >= firstVisibleMessagePos) {
                    for (int i = firstVisibleMessagePos; i <= lastVisibleMessagePos; i++) {
                        Message m = currentRoom.getHistory().get(i);
                        SocketSendData.read(m, currentRoom);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first grant result is checked. On a grant, the presenter action for the request
        // code runs; an unknown code does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case GALLERY_PICTURE:
                    presenter.pickImage();
                    break;
                case CAMERA_REQUEST:
                    presenter.pickCamera();
                    break;
                case CHOOSE_FILE:
                    presenter.pickFile();
                    break;
                case DOWNLOAD_FILE:
                    presenter.pickDownload();
                    break;
            }
        } else {
            Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_LONG).show();
            Log.d(TAG, "onRequestPermissionsResult: Permission denied, requestCode = " + requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path;
        switch (requestCode) {
            case GALLERY_PICTURE: //from gallery
                path = FileUtils.getPath(this, data.getData());
                // The extension is the text after the last dot; a path with no dot yields the
                // whole path. The comparison ignores case, so "JPG" is accepted.
                String ext = path.substring(path.lastIndexOf(".") + 1);
                try {
                    // Only these five extensions are uploaded; any other gets a toast.
                    if (ext.equalsIgnoreCase("img") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png")) {
                        presenter.uploadFileToServer(path);
                    } else {
                        Toast.makeText(this, "IMAGE NOT IN REQUIRED FORMAT", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onActivityResult: requestCode = GALLERY_PICTURE : " + e.getMessage());
                }
                break;
            case CAMERA_REQUEST: //from camera
                // The camera result carries a bitmap in the "data" extra, and requireNonNull
                // throws when the extras are absent. The bitmap is turned into a string and sent
                // through the Base64 upload call, not as a file path.
                Bitmap captureImage = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
                String imgstring = BitmapUtils.bitMapTostring(captureImage);
                presenter.uploadImageBase64ToServer(imgstring);
                break;

            case CHOOSE_FILE:
                // A null result intent gets a toast instead of an upload.
                if (data != null) {
                    path = FileUtils.getPath(this, data.getData());
                    presenter.uploadFileToServer(path);
                } else {
                    Toast.makeText(this, "Cant select this file", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected IConversationPresenter getPresenterImpl() {
        // Builds the presenter for the base activity. The adapter also calls this to start
        // downloads, which creates a new presenter on each call.
        return new ConversationPresenterImpl(this, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
    }

    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * Announces length rows inserted at position 0, since older history goes on top. ChatData
     * receives the room's history before the UI work, which runs on the main thread. The read
     * report is posted so it runs after the list has laid out the new rows.
     */
    public void notifyMessageHistoryInserted(int length, boolean scroll) {
        if (length > 0) {
            chatData.setRoomHistory(currentRoom.getRoomName(), currentRoom.getHistory());
            runOnUiThread(() -> {
                messageListAdapter.notifyItemRangeInserted(0, length);
                mRecylerView.post(this::updateReadMessages);
                if (scroll) {
                    scrollToBottom();
                }
            });
        }
    }

    public void notifyNewMessageInserted(Message msg) {
        // Runs only when the history is non-empty. The new message is taken to be the last entry,
        // so a history of 8 notifies position 7.
        if (currentRoom != null && currentRoom.getHistory() != null && currentRoom.getHistory().size() > 0) {
            chatData.setRoomHistory(currentRoom.getRoomName(), currentRoom.getHistory());

            runOnUiThread(() -> {
                int position = currentRoom.getHistory().size() - 1;
                messageListAdapter.notifyItemInserted(position);
                scrollToBottom();
                mRecylerView.post(this::updateReadMessages);
            });
        }
    }

    @Override
    public void addNewMessage(String message) {
        // A parse that yields null or an invalid message is dropped. A message the room does not
        // add, where addNewMessagetoHistory returns false, is not shown.
        Message m = gson.fromJson(message, Message.class);
        if (m != null && m.isValid()) {
            m.setIncoming(user);
            if (currentRoom.addNewMessagetoHistory(m)) {
                notifyNewMessageInserted(m);
            }
        }
    }

    @Override
    public void addHistoryMessage(List<Message> messages, boolean scroll) {
        // Keeps only non-null valid messages and marks them incoming against the current user. The
        // count the room returns from adding them is how many rows are announced at the top.
        List<Message> msgs = new ArrayList<>();
        for (Message m : messages) {
            if (m != null && m.isValid()) {
                m.setIncoming(user);
                msgs.add(m);
            }
        }
        if (msgs.size() > 0) {
            int hislength = currentRoom.addHistoryMessagetoHistory(msgs);
            notifyMessageHistoryInserted(hislength, scroll);
        }
    }

    @Override
    public void addHistoryMessage(String message, boolean scroll) {
        // The anonymous TypeToken keeps the generic List<Message> type, so Gson builds Message
        // objects rather than maps.
        Type type = new TypeToken<List<Message>>() {
        }.getType();
        List<Message> messages = gson.fromJson(message, type);
        addHistoryMessage(messages, scroll);
    }

    @Override
    public void btnCameraClicked(View view) {
        presenter.btnCameraClicked();
    }

    @Override
    public void btnGalleryClicked(View view) {
        presenter.btnGalleryClicked();
    }

    @Override
    public void btnAttachmentClicked(View view) {
        presenter.btnAttachmentClicked();
    }

    @Override
    public void onRecieveDataUpload(String message) {
        // An upload result is sent into the room as ordinary message text.
        presenter.sendMessage(user, currentRoom, message);
    }

    @Override
    public void loadedChatHistory() {
        // Called when a history load ends, to stop the pull-to-refresh spinner.
        swipeContainer.setRefreshing(false);
    }

    public void scrollToBottom() {
        try {
            Log.d(TAG, "scrollToBottom");
            // An empty list asks for position -1. Any failure is only logged.
            mRecylerView.scrollToPosition(messageListAdapter.getItemCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void btnTemplateClicked(View view) {
        pickTemplateMessageDialog = new PickTemplateMessageDialog(this, this);
        pickTemplateMessageDialog.show();
    }

    /**
     * Sends the chosen template straight away and then closes the picker.
     */
    public void pickThisTemplateMessage(String message) {
        presenter.sendMessage(user, currentRoom, message);
        if (pickTemplateMessageDialog != null) {
            pickTemplateMessageDialog.dismiss();
        }
    }

    public void btnSendClicked(View view) {
        sendMessage();
    }

    public void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Uses whichever view has focus; with no focused view nothing is done.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard(View view) {
        hideKeyboard();
    }

    public void showImageMessageFullScreen(String url) {
        imageMessageFullScreenDialog = new ImageMessageFullScreenDialog(this, this, url);
        imageMessageFullScreenDialog.show();
    }

    public void closeImageFullScreenDialog(View view) {
        if (imageMessageFullScreenDialog != null) imageMessageFullScreenDialog.dismiss();
    }

    public void downloadImage(View view) {
        // The file name is the text after the last slash, so "a/b/photo.png" gives "photo.png". If
        // splitting throws, the whole URL is used.
        String url = imageMessageFullScreenDialog.getImageUrl();
        String filename = url;
        try {
            filename = url.split("/")[url.split("/").length - 1];
        } catch (Exception e) {
        }
        presenter.performDownload(imageMessageFullScreenDialog.getImageUrl(), filename);
    }

    /**
     * Opening settings also closes the template picker if one was created.
     */
    public void openSettingDialog(View view) {
        settingDialog = new SettingDialog(this, this);
        settingDialog.show();
        if (pickTemplateMessageDialog != null) {
            pickTemplateMessageDialog.dismiss();
        }
    }

    public void closeSettingDialog(View view) {
        if (settingDialog != null) {
            // The dialog is hidden, not dismissed; each openSettingDialog call creates a new one.
            settingDialog.hide();
        }
    }

    /**
     * A LinearLayoutManager whose layout pass logs an IndexOutOfBoundsException and skips it
     * instead of throwing.
     */
    private class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                Log.e("TAG", "meet a IOOBE in RecyclerView");
            }
        }
    }
}
