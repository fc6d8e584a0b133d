/*
 * Full-screen dialog that shows one chat image. The constructor sets the content view, tries to
 * stretch the window, and has Picasso load the URL into the image view. If loading fails, the
 * image_not_found drawable is shown. getImageUrl returns the URL it was given.
 */
package com.belmevex.workhour.activities.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.chat.conversation.ConversationActivity;
import com.squareup.picasso.Picasso;

public class ImageMessageFullScreenDialog extends Dialog{
    private static final String TAG = "ImageMessageFullScreenDialog";
    private Context context;
    private ConversationActivity activity;
    private ImageView imageView;
    private String imageUrl;

    public ImageMessageFullScreenDialog(Context context, ConversationActivity activity, String imageUrl) {
        super(context);
        // Must come before findViewById, or the image view lookup would return null.
        this.setContentView(R.layout.chat_image_message_fullscreen_dialog);
        try {
            // Full-screen flag and MATCH_PARENT size, so the dialog covers the whole screen. A
            // failure here is only printed, and the dialog keeps its default size.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.context = context;
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.imageView = (ImageView) findViewById(R.id.image_message);
        // Loads asynchronously, so the dialog can be shown before the image arrives.
        Picasso.with(context).load(imageUrl).error(R.drawable.image_not_found).into(this.imageView);
    }

    public String getImageUrl() {
        return this.imageUrl;
    }
}
