/*
 * Shows the result layout of an alcohol test. When it is opened with the ViewResult extra set to
 * true, back starts AlcoholActivity with AutoScan false and closes this screen; otherwise back
 * behaves normally.
 */
package com.belmevex.workhour.activities.alcohol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belmevex.workhour.R;

public class DetailDriverAlcoholActivity extends Activity {
    private ConstraintLayout detail;
    private TextView driverName, testTime, licensePlate, alcoholConcentration, detectorUsage, statusAlcohol;
    private boolean isViewResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_driver_alcohol);
        isViewResult = getIntent().getBooleanExtra("ViewResult", false);
    }

    @Override
    public void onBackPressed() {
        if (isViewResult) {
            Intent intent = new Intent(this, AlcoholActivity.class);
            intent.putExtra("AutoScan", false);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The View parameter fits the signature of a click handler named in the layout; it just routes
     * to the same back logic.
     */
    public void onBack(View view) {
        onBackPressed();
    }
}
