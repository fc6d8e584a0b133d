package com.belmevex.workhour.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belmevex.workhour.R;

/**
 * Dialog that shows a notification's title and message, which either button closes. An empty
 * title is hidden.
 */
public class NotificationDialog extends Dialog implements View.OnClickListener {

    private String title;
    private String content;

    public NotificationDialog(Context context, String title, String content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_alert);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.button_alert_dialog).setOnClickListener(this);
        findViewById(R.id.close_dialog).setOnClickListener(this);

        TextView titleView = findViewById(R.id.alert_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView)findViewById(R.id.alert_content)).setText(content);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
