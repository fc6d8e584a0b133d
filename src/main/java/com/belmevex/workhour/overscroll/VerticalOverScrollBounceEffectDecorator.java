/*
 * Moves a view up and down to give a bouncing over-scroll, supplying the vertical versions of the
 * base bounce decorator's overridable steps. The motion attributes turn a touch event's Y movement
 * into a drag delta and direction, the animation attributes animate TRANSLATION_Y with the view
 * height as the limit, and both translate methods work by setting translationY.
 */
package com.belmevex.workhour.overscroll;

import android.view.MotionEvent;
import android.view.View;

import me.everything.android.ui.overscroll.OverScrollBounceEffectDecoratorBase;
import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

public class VerticalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase
{
    /**
     * Defaults are touch-drag ratio 3 forward and 1 back, and decelerate factor -2.
     */
    public VerticalOverScrollBounceEffectDecorator(final IOverScrollDecoratorAdapter viewAdapter)
    {
        this(viewAdapter,
                DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD,
                DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK,
                DEFAULT_DECELERATE_FACTOR);
    }

    public VerticalOverScrollBounceEffectDecorator(final IOverScrollDecoratorAdapter viewAdapter, float touchDragRatioFwd, float touchDragRatioBck, float decelerateFactor)
    {
        // The base constructor takes the decelerate factor first, so its argument order differs
        // from this constructor's parameters.
        super(viewAdapter, decelerateFactor, touchDragRatioFwd, touchDragRatioBck);
    }

    @Override
    protected MotionAttributes createMotionAttributes()
    {
        return new MotionAttributesVertical();
    }

    @Override
    protected AnimationAttributes createAnimationAttributes()
    {
        return new AnimationAttributesVertical();
    }

    @Override
    protected void translateView(final View v, final float value)
    {
        v.setTranslationY(value);
    }

    @Override
    protected void translateViewAndEvent(final View v, final float value, final MotionEvent event)
    {
        v.setTranslationY(value);
        // Shifts the event so pointer 0 reports a Y equal to the new translation: with getY(0) at
        // 40 and value 15 the offset is -25, leaving Y at 15.
        event.offsetLocation(0, value - event.getY(0));
    }

    protected static class MotionAttributesVertical extends MotionAttributes {

        @Override
        public boolean init(View view, MotionEvent ev) {
            float offsetX, offsetY;
            int historyCount = ev.getHistorySize();
            // Without historical samples there is no earlier position to measure from, so the
            // event is not taken as a vertical drag.
            if (historyCount == 0) {
                return false;
            } else {
                // The delta runs from the oldest batched sample of pointer 0 to its current
                // position.
                offsetY = ev.getY(0) - ev.getHistoricalY(0, 0);
                offsetX = ev.getX(0) - ev.getHistoricalX(0, 0);
            }
            // A mostly sideways move, such as X 10 and Y -4, is refused; equal magnitudes still
            // count as vertical.
            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                return false;
            }

            mAbsOffset = view.getTranslationY();
            mDeltaOffset = offsetY;
            // Direction is true for a positive delta, meaning the pointer moved down the screen; a
            // zero delta gives false.
            mDir = (mDeltaOffset > 0);
            return true;
        }
    }

    protected static class AnimationAttributesVertical extends AnimationAttributes
    {
        public AnimationAttributesVertical()
        {
            super();
            mProperty = View.TRANSLATION_Y;
        }

        @Override
        protected void init(final View view)
        {
            mAbsOffset = view.getTranslationY();
            mMaxOffset = view.getHeight();
        }
    }
}
