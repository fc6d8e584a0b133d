/*
 * Contract for reporting a tap or a long press on a list position.
 */
package com.belmevex.workhour.activities.alcohol.adapter;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
