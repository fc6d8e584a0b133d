/*
 * Adapts a view with no scroll position of its own: both edge checks return true unconditionally,
 * and the view given at construction is returned as is.
 */
package com.belmevex.workhour.overscroll.adapters;

import android.view.View;

public class StaticOverScrollDecorAdapter implements IOverScrollDecoratorAdapter
{
    protected final View mView;

    public StaticOverScrollDecorAdapter(View view)
    {
        mView = view;
    }

    @Override
    public View getView()
    {
        return mView;
    }

    @Override
    public boolean isInAbsoluteStart()
    {
        return true;
    }

    @Override
    public boolean isInAbsoluteEnd()
    {
        return true;
    }
}
