package com.belmevex.workhour.data.global;

import android.content.Context;

/**
 * Holds the Context last given to initial(), as given (the calling Activity), so code without
 * one of its own can reach it.
 */
public class ContextHolder {
    private static Context context;

    public static void initial(Context context) {
        ContextHolder.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
