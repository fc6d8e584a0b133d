/*
 * Draws a gray divider drawable under each child that RecyclerView currently has laid out. The
 * drawable is loaded once in the constructor and reused, with its bounds reset for each child just
 * before it is drawn.
 */
package com.belmevex.workhour.activities.alcohol.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;

public class ItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public ItemDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.divider_gray);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the parent's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starts below the child's bottom margin and is as tall as the drawable. No
            // getItemOffsets override reserves room, so the divider is painted under the children
            // and can be covered by them.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
