/*
 * Shows a notification in the AlcoholAlertDialog layout. The parent handles the title and content,
 * and this class only hides the title view when there is no title.
 */
package com.belmevex.workhour.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belmevex.workhour.R;

/**
 * AlcoholAlertDialog for a notification's title and message; an empty title is hidden.
 */
public class NotificationDialog extends AlcoholAlertDialog {

    private String title;

    public NotificationDialog(Context context, String title, String content) {
        super(context, title, content);
        // The title is kept here so that onCreate can test it.
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so the parent sets up its views before alert_title is looked up.
        super.onCreate(savedInstanceState);
        // TextUtils.isEmpty is true for both null and "", so either one hides the title.
        if (TextUtils.isEmpty(title)) {
            findViewById(R.id.alert_title).setVisibility(View.GONE);
        }
    }
}
