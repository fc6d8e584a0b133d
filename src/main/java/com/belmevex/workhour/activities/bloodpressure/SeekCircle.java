package com.belmevex.workhour.activities.bloodpressure;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ring the blood-pressure page inflates; all drawing and attributes (R.styleable.SeekCircle)
 * are ProgressCircle's.
 */
public class SeekCircle extends ProgressCircle {

    public SeekCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeekCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
