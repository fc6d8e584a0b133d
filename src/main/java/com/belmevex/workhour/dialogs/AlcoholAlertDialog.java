/*
 * Shows a borderless alert dialog with a caller-supplied title and body text. The strings are kept
 * from the constructor and written into the layout's text views in onCreate, and either the action
 * button or the close icon dismisses it.
 */
package com.belmevex.workhour.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belmevex.workhour.R;

public class AlcoholAlertDialog extends Dialog implements View.OnClickListener {

    private String title;
    private String content;

    public AlcoholAlertDialog(Context context, String title, String content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_alert);

        Window window = getWindow();
        // Replaces the default window background with a transparent one, so only the inflated
        // layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.button_alert_dialog).setOnClickListener(this);
        findViewById(R.id.close_dialog).setOnClickListener(this);


        ((TextView)findViewById(R.id.alert_title)).setText(title);
        ((TextView)findViewById(R.id.alert_content)).setText(content);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
