// Stand-in for Unity Ads: once initialized with a game id, the game's placements are ready and play to completion.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum PlacementState {
        NO_FILL
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED, SHOW_ERROR
    }

    /** The game's placements; with no server to learn them from, the app or a test names them. */
    public static final Set<String> placements = new HashSet<>();

    private static boolean initialized;
    private static String gameId;
    private static IUnityAdsListener listener;

    private UnityAds() {
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The activity and testMode are ignored here, whereas Unity Ads contacts its servers and
     * serves test ads when testMode is set.
     */
    public static void initialize(Activity activity, String id, IUnityAdsListener adsListener, boolean testMode) {
        initialized = true;
        gameId = id;
        listener = adsListener;
        post(() -> {
            if (listener == null) {
                return;
            }
            if (gameId == null || gameId.isEmpty()) {
                listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "No game id");
                return;
            }
            for (String placement : placements) {
                listener.onUnityAdsReady(placement);
            }
        });
    }

    public static boolean isReady(String placement) {
        return initialized && gameId != null && !gameId.isEmpty() && placements.contains(placement);
    }

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    /**
     * An empty body in this stub, whereas Unity Ads turns on its debug logging.
     */
    public static void setDebugMode(boolean debugMode) {
    }

    public static void show(Activity activity, String placement) {
        post(() -> {
            if (listener == null) {
                return;
            }
            if (!isReady(placement)) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placement + " is not ready");
                return;
            }
            listener.onUnityAdsStart(placement);
            listener.onUnityAdsFinish(placement, FinishState.COMPLETED);
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
