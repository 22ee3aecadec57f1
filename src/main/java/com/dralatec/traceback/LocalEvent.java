package com.dralatec.traceback;

import android.content.BroadcastReceiver;

import org.json.JSONObject;

/**
 * What a local broadcast does when it arrives: onEvent gets its user info and the objects sent with it.
 */
public abstract class LocalEvent {
    private BroadcastReceiver broadcastReceiver;

    public LocalEvent() {
    }

    public abstract void onEvent(JSONObject userInfo, Object... params) throws Exception;

    /** The index-th object sent with the event, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T getParam(int index, Object[] params) {
        return params != null && index >= 0 && index < params.length ? (T) params[index] : null;
    }

    public BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

    public void setBroadcastReceiver(BroadcastReceiver receiver) {
        this.broadcastReceiver = receiver;
    }
}
