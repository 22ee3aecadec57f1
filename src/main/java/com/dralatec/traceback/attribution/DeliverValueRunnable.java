/*
 * Hands a fetched value to the caller's listener. ValueRequestTask posts this runnable to the main
 * looper, so onValueReceived runs on the UI thread rather than on the background worker.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

final class DeliverValueRunnable extends SafeRunnable {

    private ValueRequestTask task;
    private OnValueReceivedListener listener;
    private String cacheKey;
    private String value;

    DeliverValueRunnable(ValueRequestTask task, OnValueReceivedListener listener, String cacheKey, String value) {
        super();

        this.task = task;
        this.listener = listener;
        this.cacheKey = cacheKey;
        this.value = value;
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        // The sanitized cache key is passed along with the value, so one listener can tell which
        // request answered.
        listener.onValueReceived(cacheKey, value);
    }
}
