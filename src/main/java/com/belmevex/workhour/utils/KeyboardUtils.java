package com.belmevex.workhour.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardUtils {

    /**
     * The visible height may shrink by this many dp (status or navigation bars) without counting
     * as an open keyboard.
     */
    private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isOpen);
    }

    /**
     * Calls listener whenever the soft keyboard opens or closes, judged by how much of the
     * activity's root view the window still shows.
     */
    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        final View rootView = activity.findViewById(android.R.id.content).getRootView();
        final float density = activity.getResources().getDisplayMetrics().density;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean lastOpen;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int heightDiff = rootView.getHeight() - r.height();
                boolean isOpen = heightDiff > MIN_KEYBOARD_HEIGHT_DP * density;
                if (lastOpen == null || lastOpen != isOpen) {
                    lastOpen = isOpen;
                    listener.onToggleSoftKeyboard(isOpen);
                }
            }
        });
    }
}
