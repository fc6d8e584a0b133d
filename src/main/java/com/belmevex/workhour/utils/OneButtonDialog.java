/*
 * A dialog with an optional title, a content text and one OK button. A null or empty title hides
 * both the title and its divider. Title and content are fixed at construction. The click listener
 * is read when the button is pressed, so it can be set any time before the click.
 */
package com.belmevex.workhour.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevex.workhour.R;

public class OneButtonDialog extends Dialog {
    private String title;
    private String content;
    private Runnable clickListener;

    public OneButtonDialog(Context context, String title, String content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.one_button_dialog);
        // Removes the default window background so only what the layout draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = (TextView)this.findViewById(R.id.one_button_dialog_title);
        if (title == null || "".equals(title)) {
            tvTitle.setVisibility(View.GONE);
            ((ImageView)this.findViewById(R.id.one_button_dialog_divider)).setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        ((TextView)this.findViewById(R.id.one_button_dialog_content)).setText(content);
        ((Button)this.findViewById(R.id.one_button_dialog_btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional and runs before dismiss.
                if (clickListener != null) {
                    clickListener.run();
                }
                dismiss();
            }
        });
    }

    public void setClickListener(Runnable clickListener) {
        this.clickListener = clickListener;
    }
}
