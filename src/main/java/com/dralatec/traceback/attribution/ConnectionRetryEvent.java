/*
 * Retries a value fetch once a network-connected event arrives. It stops listening for further
 * events, then queues a fresh ValueFetchListener built from the original request's fetcher, URL,
 * cache key and callback.
 */
package com.dralatec.traceback.attribution;

import android.support.v4.content.LocalBroadcastManager;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.OnValueReceivedListener;

import org.json.JSONObject;

final class ConnectionRetryEvent extends LocalEvent {

    private ValueRequestTask task;
    private String url;
    private String cacheKey;
    private OnValueReceivedListener listener;

    ConnectionRetryEvent(ValueRequestTask task, String url, String cacheKey, OnValueReceivedListener listener) {
        super();

        this.task = task;
        this.url = url;
        this.cacheKey = cacheKey;
        this.listener = listener;
    }

    @Override
    public final void onEvent(JSONObject payload, Object... objects) {
        // Unregisters first, so later connect broadcasts do not start a second retry from this
        // same event.
        LocalBroadcastManager.getInstance(ActivityHolder.getInstance().context).unregisterReceiver(getBroadcastReceiver());
        ActivityHolder.getInstance().addListener(new ValueFetchListener(task.parent.fetcher, url, cacheKey, listener));
    }
}
