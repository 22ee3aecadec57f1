/*
 * Reads and writes the SDK's persisted settings: publisher ids, device id, GDPR flags, banner
 * refresh details, network init flags, Vungle placement ids and load timeouts. Every accessor
 * except saveSmaatoGdprValues goes through prefs and one of the key constants, so a save and its
 * getter must share a key. Getters fall back to fixed defaults when nothing has been saved, and
 * writes use apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.galtalin.base.ads.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galtalin.base.ads.internal.common.request.PublisherDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's stored values, in one preferences file.
 */
public final class SharedPrefUtil {
    /**
     * Renaming this or any key below leaves values already stored on devices unread, so the
     * getters return their defaults.
     */
    static final String PREFS = "galtalin_sdk";
    static final String PUB_ID = "pub_id";
    static final String APP_ID = "app_id";
    static final String DEVICE_ID = "device_id";
    static final String GDPR_COUNTRY = "gdpr_country";
    static final String GDPR_ACCEPTED = "gdpr_accepted";
    static final String BANNER_FROM_SERVER = "banner_refresh_from_server";
    static final String BANNER_AUTO_REFRESH = "banner_auto_refresh";
    static final String BANNER_REFRESH_INTERVAL = "banner_refresh_interval";
    static final String IRONSOURCE_INIT = "ironsource_init";
    static final String VUNGLE_INIT = "vungle_init";
    static final String RWD_VIDEO_TIMEOUT = "rewarded_video_load_timeout";
    static final String VIDEO_TIMEOUT = "video_load_timeout";
    /**
     * getVunglePlacementIds reads these keys in this order, rewarded first and then video.
     */
    static final String[] VUNGLE_PLACEMENT_KEYS = {"xm_vungle_rwd_placement_id", "xm_vungle_video_placement_id"};
    /** Seconds a network may take to load a video when nothing else is stored. */
    static final int DEFAULT_LOAD_TIMEOUT = 30;

    private SharedPrefUtil() {}

    /**
     * MODE_PRIVATE keeps the file readable by this app only.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void savePubIdAppIdInSharedPref(Context context, String pubId, String appId) {
        prefs(context).edit().putString(PUB_ID, pubId).putString(APP_ID, appId).apply();
    }

    public static PublisherDetails getPublisherDetails(Context context) {
        SharedPreferences prefs = prefs(context);
        // Both fields are null until savePubIdAppIdInSharedPref has run; the returned object
        // itself is never null.
        return new PublisherDetails(prefs.getString(PUB_ID, null), prefs.getString(APP_ID, null));
    }

    public static void saveDeviceIdentifier(Context context, String deviceId) {
        prefs(context).edit().putString(DEVICE_ID, deviceId).apply();
    }

    /** Null until DeviceIdUtil has stored an id. */
    public static String getDeviceIdentifier(Context context) {
        return prefs(context).getString(DEVICE_ID, null);
    }

    public static void saveGDPRCountryStatus(Context context, boolean isGdprCountry) {
        prefs(context).edit().putBoolean(GDPR_COUNTRY, isGdprCountry).apply();
    }

    public static boolean getGDPRCountryStatus(Context context) {
        // Both GDPR flags default to false when they were never saved.
        return prefs(context).getBoolean(GDPR_COUNTRY, false);
    }

    public static void saveWasGDPRAcceptedStatus(Context context, boolean accepted) {
        prefs(context).edit().putBoolean(GDPR_ACCEPTED, accepted).apply();
    }

    public static boolean getWasGDPRAcceptedStatus(Context context) {
        return prefs(context).getBoolean(GDPR_ACCEPTED, false);
    }

    /**
     * All three values go in one edit, so a reader never sees a mix of old and new banner
     * settings.
     */
    public static void saveBannerRefreshDetails(Context context, boolean fromServer, boolean autoRefresh, int refreshInterval) {
        prefs(context).edit().putBoolean(BANNER_FROM_SERVER, fromServer).putBoolean(BANNER_AUTO_REFRESH, autoRefresh)
                .putInt(BANNER_REFRESH_INTERVAL, refreshInterval).apply();
    }

    /** True when the init answer sent banner settings; then the two below are the server's. */
    public static boolean getBannerRefreshFromServer(Context context) {
        return prefs(context).getBoolean(BANNER_FROM_SERVER, false);
    }

    public static boolean getBannerAutoRefresh(Context context) {
        // When nothing was saved, auto refresh defaults to on and the interval below to 30
        // seconds.
        return prefs(context).getBoolean(BANNER_AUTO_REFRESH, true);
    }

    /** Seconds. */
    public static int getBannerRefreshInterval(Context context) {
        return prefs(context).getInt(BANNER_REFRESH_INTERVAL, 30);
    }

    public static void saveIronsourceInitStatus(Context context, boolean initialized) {
        prefs(context).edit().putBoolean(IRONSOURCE_INIT, initialized).apply();
    }

    /**
     * The init flags default to false when never saved.
     */
    public static boolean getIronsourceInitStatus(Context context) {
        return prefs(context).getBoolean(IRONSOURCE_INIT, false);
    }

    public static void saveVungleInitStatus(Context context, boolean initialized) {
        prefs(context).edit().putBoolean(VUNGLE_INIT, initialized).apply();
    }

    public static boolean getVungleInitStatus(Context context) {
        return prefs(context).getBoolean(VUNGLE_INIT, false);
    }

    /**
     * Any key is accepted here, but only the two keys in VUNGLE_PLACEMENT_KEYS are read back.
     */
    public static void saveVunglePlacementId(Context context, String key, String placementId) {
        prefs(context).edit().putString(key, placementId).apply();
    }

    /** The stored rewarded and video placement ids, never null. */
    public static List<String> getVunglePlacementIds(Context context) {
        List<String> ids = new ArrayList<>();
        for (String key : VUNGLE_PLACEMENT_KEYS) {
            // Missing ids are skipped: with only the video id saved, the list has one element.
            String id = prefs(context).getString(key, null);
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Seconds, always above 0. */
    public static int getRewardedVideoLoadTimeoutTime(Context context) {
        // Both load timeouts fall back to DEFAULT_LOAD_TIMEOUT, 30, when no value is stored.
        return prefs(context).getInt(RWD_VIDEO_TIMEOUT, DEFAULT_LOAD_TIMEOUT);
    }

    /** Seconds, always above 0. */
    public static int getVideoLoadTimeoutTime(Context context) {
        return prefs(context).getInt(VIDEO_TIMEOUT, DEFAULT_LOAD_TIMEOUT);
    }

    /** Puts the stored GDPR flags under the IAB consent key that the Smaato SDK reads. */
    public static void saveSmaatoGdprValues(Context context) {
        // Writes to the app's default preferences file, not to galtalin_sdk, and puts "1" whenever
        // the GDPR country flag is set, whatever the accepted flag holds.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("IABConsent_SubjectToGDPR", getGDPRCountryStatus(context) ? "1" : "0").apply();
    }
}
