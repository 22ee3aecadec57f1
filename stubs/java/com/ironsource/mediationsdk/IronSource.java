// Stand-in for the IronSource SDK: ads are ready once it is started with an app key (a show may be set to fail); nothing leaves the machine.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public final class IronSource {
    /** The reward a rewarded placement grants; a test may change it. */
    public static String rewardName = "reward";
    public static int rewardAmount = 1;
    /** Whether a show fails as one whose ad cannot play; a test may set it. */
    public static boolean showFails;

    private static String appKey;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;

    private IronSource() {
    }

    /**
     * Always null here, where the real SDK returns the device's advertising id.
     */
    public static String getAdvertiserId(Context context) {
        return null;
    }

    /**
     * This setter and setConsent keep nothing here.
     */
    public static void setUserId(String userId) {
    }

    public static void setConsent(boolean consent) {
    }

    /** Starting loads the rewarded video by itself and reports its availability. */
    public static void init(Activity activity, String key) {
        appKey = key;
        post(() -> {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(isRewardedVideoAvailable());
            }
        });
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void removeInterstitialListener() {
        interstitialListener = null;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void loadInterstitial() {
        post(() -> {
            interstitialReady = appKey != null && !appKey.isEmpty();
            if (interstitialListener == null) {
                return;
            }
            if (interstitialReady) {
                interstitialListener.onInterstitialAdReady();
            } else {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError("No fill"));
            }
        });
    }

    /**
     * Readiness is not checked: unless showFails is set, the ad opens, succeeds and closes at once
     * even when no interstitial loaded.
     */
    public static void showInterstitial(String placementName) {
        interstitialReady = false;
        final boolean fails = showFails;
        post(() -> {
            if (interstitialListener != null && fails) {
                interstitialListener.onInterstitialAdShowFailed(new IronSourceError("Show failed"));
            } else if (interstitialListener != null) {
                interstitialListener.onInterstitialAdOpened();
                interstitialListener.onInterstitialAdShowSucceeded();
                interstitialListener.onInterstitialAdClosed();
            }
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void removeRewardedVideoListener() {
        rewardedVideoListener = null;
    }

    public static boolean isRewardedVideoAvailable() {
        return appKey != null && !appKey.isEmpty();
    }

    /**
     * Availability is neither checked nor changed by a show; unless showFails is set, the full
     * play-through and reward are posted at once.
     */
    public static void showRewardedVideo(String placementName) {
        final boolean fails = showFails;
        post(() -> {
            if (rewardedVideoListener != null && fails) {
                rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError("Show failed"));
            } else if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAdOpened();
                rewardedVideoListener.onRewardedVideoAdStarted();
                rewardedVideoListener.onRewardedVideoAdEnded();
                rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(rewardName, rewardAmount));
                rewardedVideoListener.onRewardedVideoAdClosed();
            }
        });
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
