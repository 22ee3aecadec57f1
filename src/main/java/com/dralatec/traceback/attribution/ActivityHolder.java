package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the tracking part holds while it runs: the app's context, the user's consent, the fetched
 * values and the listeners of server messages. DralatecTraceback.initialize fills it.
 */
public final class ActivityHolder {
    private static final ActivityHolder INSTANCE = new ActivityHolder();
    private static final char[] TABLE = {};

    public Context context;
    public boolean userConsent;
    public final ValueStore valueStore = new ValueStore();
    final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private ActivityHolder() {}

    public static ActivityHolder getInstance() {
        return INSTANCE;
    }

    /** Reads the app-side strings of this class from its table (empty in this build). */
    static String decodeString(int offset, int length, char key) {
        return new String(TABLE, offset, length);
    }

    /** Gives the tracking part the app key and user id under which collectDeviceInfo sends the payload. */
    public void setKey(String key, String userId) {
        LogMessageBuilder builder = LogMessageBuilder.getInstance();
        builder.tag = key;
        builder.detail = userId;
    }

    /** Keeps the consent here and where the payload reads it. */
    public void setUserConsent(boolean consent) {
        userConsent = consent;
        LogMessageBuilder.getInstance().enabled = consent;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void onAppToBackground() {
        LogUtils.LogDebug(LogUtils.class.getSimpleName(), "app to background");
    }

    public JSONObject buildPayload(JSONObject json, boolean withValues) {
        return json;
    }

    public void reportError(String tag, String message, String location, String details, JSONObject extra) {
        LogUtils.LogError(tag, message + " at " + location + (details != null ? ": " + details : "") + (extra != null ? " " + extra : ""));
    }

    /** Sends the event, with its values and the user id, on the local event bus. */
    public void reportEvent(String name, Map values, String uid) {
        JSONObject event = values != null ? new JSONObject(values) : new JSONObject();
        try {
            event.put("uid", uid);
        } catch (Exception e) {
            LogUtils.LogError(name, String.valueOf(e));
        }
        LocalEventManager.post(name, event);
    }

    public ApplicationInfo getApplicationInfo(String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public void storeValue(String key, String value, String source) {
        valueStore.preferences().edit().putString(key, value).apply();
    }

    /** A feature of the server's config is on when the config gives it a non-zero value. */
    public boolean isFeatureEnabled(long configValue, String feature) {
        return configValue != 0;
    }

    /** The values fetched for the integrations, kept in the app's preferences. */
    public final class ValueStore {
        SharedPreferences preferences() {
            return context.getSharedPreferences("traceback_values", Context.MODE_PRIVATE);
        }

        public String getValue(String key) {
            return preferences().getString(key, null);
        }
    }
}
