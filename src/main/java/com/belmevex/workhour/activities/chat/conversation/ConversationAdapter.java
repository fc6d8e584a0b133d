/*
 * Draws a room's messages in four row types, chosen by direction (incoming or sent) and by whether
 * the message has an image link. The list is the caller's own history, and positions index
 * straight into it; row ids come from message ids so stable ids work. Image rows load through
 * Picasso and open full screen on tap. Text rows render their text as HTML and, on tap, start a
 * download through the activity's presenter when the message has a file URL and a usable file
 * name.
 */
package com.belmevex.workhour.activities.chat.conversation;

import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.data.network.model.chat.Message;
import com.belmevex.workhour.data.network.model.chat.User;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder> {
    /**
     * These view type codes are returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final static int SENDING_MESSAGE = 0;
    private final static int SENDING_IMAGE_MESSAGE = 1;
    private final static int INCOMING_MESSAGE = 2;
    private final static int INCOMING_IMAGE_MESSAGE = 3;

    private List<Message> messageList;
    private String TAG = "Chat ConversationAdapter";
    private User otherUser;
    private ConversationActivity activity;

    ConversationAdapter(List<Message> messageArrayList, User user, ConversationActivity activity) {
        super();
        messageList = messageArrayList;
        otherUser = user;
        this.activity = activity;
    }


    @Override
    public long getItemId(int position) {
        // Serves as the stable id, since the activity enables stable ids, so message ids must
        // differ across the list.
        return messageList.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        final Message message = messageList.get(position);

        // A non-null image link picks the image layout even when the message also has text.
        if (message.isIncoming()) {
            return message.getImageMessage() != null ? INCOMING_IMAGE_MESSAGE : INCOMING_MESSAGE;
        } else {
            return message.getImageMessage() != null ? SENDING_IMAGE_MESSAGE : SENDING_MESSAGE;
        }
    }


    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Keeps the part after the last slash or backslash, so "dir/report.pdf" gives "report.pdf". A
     * name that ends in a separator, or is "." or "..", gives null, and no download starts.
     */
    private static String fileNameOnly(String name) {
        if (name == null) {
            return null;
        }
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return null;
        }
        return base;
    }


    @NonNull
    @Override
    public ConversationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        ConversationAdapter.ConversationViewHolder myViewHolder;

        // Each layout wires its own tap targets: the row hides the keyboard, an image opens full
        // screen, and a text body tries a download. Any other type throws.
        switch (i) {
            case SENDING_IMAGE_MESSAGE:
                View sendingImgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_image_message_sending_item, parent, false);
                myViewHolder = new ConversationAdapter.ConversationViewHolder(sendingImgView);
                myViewHolder.rootLayout.setOnClickListener(view -> {
                    activity.hideKeyboard();
                });
                myViewHolder.messageImage.setOnClickListener(view -> {
                    myViewHolder.showImageMessageFullScreen();
                });
                break;
            case SENDING_MESSAGE:
                View sendingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_sending_item, parent, false);
                myViewHolder = new ConversationAdapter.ConversationViewHolder(sendingView);
                myViewHolder.rootLayout.setOnClickListener(view -> {
                    activity.hideKeyboard();
                });
                myViewHolder.message.setOnClickListener(view -> {
                    myViewHolder.onMessageClick();
                });
                break;
            case INCOMING_IMAGE_MESSAGE:
                View incomingImgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_image_message_incoming_item, parent, false);
                myViewHolder = new ConversationAdapter.ConversationViewHolder(incomingImgView);
                myViewHolder.rootLayout.setOnClickListener(view -> {
                    activity.hideKeyboard();
                });
                myViewHolder.messageImage.setOnClickListener(view -> {
                    myViewHolder.showImageMessageFullScreen();
                });
                break;
            case INCOMING_MESSAGE:
                View incomingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_incoming_item, parent, false);
                myViewHolder = new ConversationAdapter.ConversationViewHolder(incomingView);
                myViewHolder.rootLayout.setOnClickListener(view -> {
                    activity.hideKeyboard();
                });
                myViewHolder.message.setOnClickListener(view -> {
                    myViewHolder.onMessageClick();
                });
                break;
            default:
                throw new RuntimeException("The type has to be INCOMING_MESSAGE or SENDING_MESSAGE");
        }
        return myViewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull ConversationViewHolder viewHolder, int i) {
        try {
            Message message = messageList.get(i);
            Log.e(TAG, "onBindViewHolder: Render chat message: " + message.getMessage());
            String imgLink = message.getImageMessage();
            if (imgLink != null) {
                // Images are resized to 500 by 500 and centre-cropped, and the same placeholder
                // shows while loading and on failure.
                Picasso.with(this.activity).load(imgLink).resize(500, 500).centerCrop().placeholder(R.drawable.image_not_found).error(R.drawable.image_not_found).into(viewHolder.messageImage);
            } else {
                String text = message.getMessage();
                // The fromHtml overload that takes flags exists only from API 24 (N); older
                // devices use the one-argument form.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewHolder.message.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    viewHolder.message.setText(Html.fromHtml(text));
                }
            }
            // Only incoming rows load the room avatar, and a failed load shows the default avatar.
            // Any exception while binding is logged, and the row is left as it is.
            if (message.isIncoming()) {
                Picasso.with(this.activity).load(otherUser.getAvatar()).error(R.drawable.chat_avatar_default).into(viewHolder.avatar);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("onBindViewHolder", e.getMessage());
        }
    }

    /**
     * Each field is looked up by id in every layout, so a view a layout lacks is null. Click
     * listeners are attached only to the views that layout type uses.
     */
    class ConversationViewHolder extends RecyclerView.ViewHolder {
        private TextView message;
        private CircleImageView avatar;
        private ImageView messageImage;
        private ConstraintLayout rootLayout;

        ConversationViewHolder(View view) {
            super(view);
            message = view.findViewById(R.id.message_body);
            avatar = view.findViewById(R.id.avatar);
            messageImage = view.findViewById(R.id.messageImage);
            rootLayout = view.findViewById(R.id.root_layout);
        }

        private void showImageMessageFullScreen() {
            // NO_POSITION means the row has no current adapter position, for example while an
            // update is pending, so the tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Message m = messageList.get(position);
            String imgLink = m.getImageMessage();
            if (imgLink != null) activity.showImageMessageFullScreen(imgLink);
        }

        public void onMessageClick() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Message m = messageList.get(position);
            String url = m.getFileUrlMessage();
            String filename = fileNameOnly(m.getFileNameMessage());

            // A download needs both a URL and a file name that fileNameOnly accepted.
            if (url != null && filename != null) {
                activity.hideKeyboard();
                activity.getPresenterImpl().performDownload(url, filename);
            }
        }
    }
}
