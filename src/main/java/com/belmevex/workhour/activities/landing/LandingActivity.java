/*
 * Shows the landing layout under a fixed theme and then hands straight over to MainActivity,
 * closing itself so the user never returns to it.
 */
package com.belmevex.workhour.activities.landing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.main.MainActivity;

public class LandingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, which is when the window takes its style
        // from it.
        setTheme(R.style.AppThemeEng);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_landing_eng);


        final Intent newActivity = new Intent(this, MainActivity.class);
        // finish() only schedules teardown, so starting the next activity afterwards still works
        // from this context.
        finish();
        startActivity(newActivity);
    }
}
