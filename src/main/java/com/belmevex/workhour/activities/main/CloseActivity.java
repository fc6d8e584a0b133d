/*
 * Has no screen of its own: on creation it calls Tools.setGPSService with false and finishes at
 * once.
 */
package com.belmevex.workhour.activities.main;

import android.app.Activity;
import android.os.Bundle;

import com.belmevex.workhour.data.global.Tools;

public class CloseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tools.setGPSService(CloseActivity.this, false);

        finish();
    }
}
