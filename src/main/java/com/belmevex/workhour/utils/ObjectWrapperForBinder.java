/*
 * Wraps any object in a Binder so it can be passed where a Binder is accepted and read back with
 * getData.
 */
package com.belmevex.workhour.utils;

import android.os.Binder;

public class ObjectWrapperForBinder extends Binder {
    private final Object mData;

    public ObjectWrapperForBinder(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
