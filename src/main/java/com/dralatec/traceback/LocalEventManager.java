package com.dralatec.traceback;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dralatec.traceback.attribution.ActivityHolder;
import com.dralatec.traceback.attribution.RequestUtils;

import org.json.JSONObject;

/**
 * The local event bus: events go out as local broadcasts whose EVENT_KEY_USER_INFO extra is the JSON.
 */
public final class LocalEventManager {
    private LocalEventManager() {}

    public static void register(String event, LocalEvent localEvent) {
        RequestUtils.registerEventReceiver(ActivityHolder.getInstance().context, event, localEvent);
    }

    public static void post(String event, JSONObject userInfo) {
        Intent intent = new Intent(event).putExtra(LocalEventConsts.EVENT_KEY_USER_INFO, String.valueOf(userInfo));
        LocalBroadcastManager.getInstance(ActivityHolder.getInstance().context).sendBroadcast(intent);
    }
}
