// Stand-in for the Vungle SDK: starts with an app id, loads any named placement, plays it to its end or to an early close.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    public enum Consent {
        OPTED_IN, OPTED_OUT
    }

    /** Whether the user watches a played ad to its end; a test may have the user close it early. */
    public static boolean watchedToEnd = true;
    private static final Set<String> loaded = new HashSet<>();
    private static boolean initialized;

    private Vungle() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(Collection<String> placements, String appId, Context context, InitCallback callback) {
        post(() -> {
            initialized = appId != null && !appId.isEmpty();
            if (initialized) {
                callback.onSuccess();
            } else {
                callback.onError(new IllegalArgumentException("No app id"));
            }
        });
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        post(() -> {
            if (placementId != null && !placementId.isEmpty()) {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            } else {
                callback.onError(placementId, new IllegalStateException("No fill"));
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        loaded.remove(placementId);
        post(() -> {
            callback.onAdStart(placementId);
            callback.onAdEnd(placementId, watchedToEnd, false);
        });
    }

    public static void updateConsentStatus(Consent consent, String consentMessageVersion) {
    }

    public static void setIncentivizedFields(String userId, String title, String body, String keepWatching, String close) {
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
