/*
 * Wraps a ValueCallback so that, whichever threads call it, a single delivery goes through; the
 * wrapped callback may be null.
 */
package com.xl.basic.web.jsbridge;

import android.webkit.ValueCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passes on the first value only.
 */
public class OnceValueCallback<T> implements ValueCallback<T> {

    private final ValueCallback<T> mCallback;
    private final AtomicBoolean mCalled = new AtomicBoolean(false);

    public OnceValueCallback(ValueCallback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onReceiveValue(T value) {
        // compareAndSet lets exactly one call flip the flag, and that call uses up the delivery
        // even when the wrapped callback is null.
        if (mCalled.compareAndSet(false, true) && mCallback != null) {
            mCallback.onReceiveValue(value);
        }
    }
}
