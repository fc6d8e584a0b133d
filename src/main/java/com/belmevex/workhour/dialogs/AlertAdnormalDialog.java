/*
 * Shows a transparent-background dialog with one driver's record, parsed from a JSON string given
 * to the constructor. onCreate parses the driver name, car number, alcohol concentration and time
 * into local strings, then writes them into the layout's text views. Either the button or the
 * close icon dismisses the dialog.
 */
package com.belmevex.workhour.dialogs;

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

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertAdnormalDialog extends Dialog implements View.OnClickListener {

    private Button btnDialog;
    private ImageView closeDialog;
    private TextView alertAdnormalAlcohol;
    private TextView alertAdnormalTime;
    private TextView alertAdnormalCarnumber;
    private TextView alertAdnormalCustomer;
    private TextView alertAdnormalTitle;

    private String title;
    private String content;

    public AlertAdnormalDialog(Context context, String title, String content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_alert_adnormal);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // These defaults are what the views show for any field that the parse below never reaches.
        String customer="";
        String carnumber="";
        Float alcohol = 0f;
        String time = "";
        // Keys are read in order and get() throws on a missing key. The first missing key or
        // malformed JSON ends parsing, so later fields keep their defaults: a missing "DriverName"
        // still shows the car number, but the name and time are empty and the alcohol is 0.
        try {
            JSONObject json = new JSONObject(content);
            carnumber = Objects.toString(json.get("CarNumber"), "");
            customer = Objects.toString(json.get("DriverName"), "");
            // The raw value is divided by 100 for display, e.g. "25" shows as 0.25. A null or
            // non-numeric value shows as 0.
            alcohol = (float) json.optDouble("AlcoholConcentration", 0)/100;
            time = Objects.toString(json.get("Time"), "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The views are looked up only after setContentView, since before that the dialog has no
        // layout to search.
        btnDialog = findViewById(R.id.button_alert_dialog);
        btnDialog.setOnClickListener(this);

        closeDialog = findViewById(R.id.close_dialog);
        closeDialog.setOnClickListener(this);

        alertAdnormalCustomer = findViewById(R.id.alert_adnormal_customer);
        alertAdnormalCarnumber = findViewById(R.id.alert_adnormal_carnumber);
        alertAdnormalAlcohol = findViewById(R.id.alert_adnormal_alcohol);
        alertAdnormalTime = findViewById(R.id.alert_adnormal_time);
        alertAdnormalTitle = findViewById(R.id.alert_adnormal_title);


        alertAdnormalCustomer.setText(customer);
        alertAdnormalCarnumber.setText(carnumber);
        // Shown as Float's default text, e.g. "0.25", or "0.0" when the value was missing.
        alertAdnormalAlcohol.setText(String.valueOf(alcohol));
        alertAdnormalTime.setText(time);
    }

    /**
     * Both registered views share this listener, so any tap on either one closes the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
