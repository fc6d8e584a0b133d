/*
 * Draws a ring of mMaxProgress small rectangles around the view's centre. The first mProgress of
 * them are filled with a colour blended in HSV from mColor1 to mColor2, and the rest are drawn
 * smaller in a grey inactive colour. The view measures itself square from the smaller size spec.
 * updateDimensions recomputes the centre, radius and tick rectangle on each measure and size
 * change. Progress is read from XML attributes at construction and always clamped to 0 through
 * max, redrawing only when it changes.
 */
package com.belmevex.workhour.activities.bloodpressure;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.belmevex.workhour.R;

public class ProgressCircle extends View {

    protected float mCenterX, mCenterY;

    /**
     * Ring thickness as a fraction of half the smaller side.
     */
    private float mRingBias = .15f;

    /**
     * Tick width is ring thickness divided by this ratio.
     */
    private float mSectionRatio = 5f;

    private RectF mSectionRect = new RectF();

    protected float mRadius;
    protected float mSectionHeight;

    protected int mMaxProgress = 100;

    protected int mProgress = 0;

    private Paint mPaint = new Paint();

    private int mColor1, mColor2, mInactiveColor;

    // Constructors
    public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mColor1 = Color.parseColor("#ffff5900");
        mColor2 = Color.parseColor("#ff33b5e5");
        mInactiveColor = Color.parseColor("#ff404040");
        mPaint.setColor(mColor1);

        initAttributes(context, attrs);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mColor1 = Color.parseColor("#ffff5900");
        mColor2 = Color.parseColor("#ff33b5e5");
        mInactiveColor = Color.parseColor("#ff404040");
        mPaint.setColor(mColor1);

        initAttributes(context, attrs);
    }

    /**
     * This constructor reads no attributes, so max stays 100 and progress 0.
     */
    public ProgressCircle(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mColor1 = Color.parseColor("#ffff5900");
        mColor2 = Color.parseColor("#ff33b5e5");
        mInactiveColor = Color.parseColor("#ff404040");
        mPaint.setColor(mColor1);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.SeekCircle, 0, 0);

        try {
            // Index 0: max, index 1: progress
            mMaxProgress = a.getInteger(0,
                    100);
            // Max is kept at least 1 because onDraw divides 360 by it, and progress is then
            // clamped into 0 through max.
            mMaxProgress = Math.max(mMaxProgress, 1);
            mProgress = a.getInteger(1, 0);
            mProgress = Math.min(mProgress, mMaxProgress);
            mProgress = Math.max(mProgress, 0);

        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            a.recycle();
        }
    }

    private void updateDimensions(int w, int h) {
        mCenterX = w / 2f;
        mCenterY = h / 2f;
        // Integer division truncates odd sides: min(101, 200) / 2 gives 50. With a radius of 100,
        // the ring is 15 thick, ticks are 3 wide, mRadius is 92.5 and the tick rect spans
        // -1.5..1.5 by -7.5..7.5.
        float radius = Math.min(w, h) / 2;
        float ringThickness = mRingBias * radius;
        float sectionThickness = ringThickness / mSectionRatio;
        mRadius = radius - ringThickness / 2;
        mSectionRect.set(-sectionThickness / 2, -ringThickness / 2,
                sectionThickness / 2, ringThickness / 2);
        mSectionHeight = ringThickness;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        // The smaller spec sets both dimensions: the width spec when the view is not wider than
        // tall, the height spec when wider.
        if (widthSize > heightSize) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        // getWidth and getHeight may still hold the previous layout's size here; onSizeChanged
        // recomputes with the new size.
        updateDimensions(getWidth(), getHeight());
    }

    /**
     * Update the dimensions if the view size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateDimensions(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All of our positions are based on a Cartesian plane sitting on top
        // of the canvas. The center of the plane is the center of our seek
        // ring.
        canvas.translate(mCenterX, mCenterY);

        // With max 100, each tick is 3.6 degrees from the last.
        float tickRot = 360f / (mMaxProgress);

        for (int i = 0; i < mMaxProgress; ++i) {

            canvas.save();
            // Rotating and then moving up by mRadius puts tick 0 at the top, with later ticks
            // going clockwise.
            canvas.rotate(i * tickRot);
            canvas.translate(0, -mRadius);

            if (i < mProgress) {
                // The blend fraction runs from 0 to 1 over the ticks: with max 100, tick 99 gets
                // 99 / 99 = 1, which is pure mColor2.
                int color = interpolateColor(mColor1, mColor2,
                        (float) i / (mMaxProgress - 1));
                mPaint.setColor(color);
            } else {
                // The scale falls inside save and restore, so only this inactive tick is shrunk,
                // to 70 percent.
                canvas.scale(0.7f, 0.7f);
                mPaint.setColor(mInactiveColor);
            }

            canvas.drawRect(mSectionRect, mPaint);

            // Undoes this tick's rotate, translate and scale so the next tick starts from the
            // centre.
            canvas.restore();
        }

        super.onDraw(canvas);
    }

    private int interpolateColor(int color1, int color2, float proportion) {
        float[] hsv1 = new float[3];
        Color.colorToHSV(color1, hsv1);
        float[] hsv2 = new float[3];
        Color.colorToHSV(color2, hsv2);

        // Each HSV channel is blended linearly, so the hue moves straight between the two values
        // instead of wrapping around the colour wheel.
        hsv2[0] = interpolate(hsv1[0], hsv2[0], proportion);
        hsv2[1] = interpolate(hsv1[1], hsv2[1], proportion);
        hsv2[2] = interpolate(hsv1[2], hsv2[2], proportion);

        // In the layout editor the first colour is returned unblended.
        if (isInEditMode()) {
            return color1;
        } else {
            return Color.HSVToColor(hsv2);
        }
    }

    private float interpolate(float a, float b, float proportion) {
        return (a + ((b - a) * proportion));
    }

    public float getMax() {
        return mMaxProgress;
    }

    /**
     * Progress is re-clamped after a max change, and the view is redrawn even when nothing
     * changed.
     */
    public void setMax(int max) {
        max = Math.max(max, 1);
        if (max != mMaxProgress) {
            mMaxProgress = max;
        }
        updateProgress(mProgress);
        invalidate();
    }


    public int getProgress() {
        Log.d("ProgressCircle", "getProgress");
        Log.d("ProgressCircle on getProgress,mProgress = ", Integer.toString(mProgress));
        return mProgress;
    }

    public void setProgress(int progress){
        updateProgress(progress);
    }

    /**
     * Update the progress of the control and redraw it. We limit the allowed
     * values to between 0 and the maximum progress.
     *
     * @param progress
     * @return true if the value changed
     */
    protected boolean updateProgress(int progress){
        try {
            // Clamps into 0 through max; e.g. 150 with max 100 becomes 100. Only a real change
            // stores the value, redraws and returns true.
            progress = Math.max(0, Math.min(mMaxProgress, progress));
            if (progress != mProgress) {
                mProgress = progress;
                invalidate();
                return true;
            }
        }catch (Exception e){
            Log.d("eup",e.toString());
        }

        return false;
    }

}
