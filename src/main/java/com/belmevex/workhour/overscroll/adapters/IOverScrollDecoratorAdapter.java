/*
 * Exposes a decorated view and whether it sits at either scroll edge.
 */
package com.belmevex.workhour.overscroll.adapters;

import android.view.View;

public interface IOverScrollDecoratorAdapter
{
    View getView();

    boolean isInAbsoluteStart();

    boolean isInAbsoluteEnd();
}
