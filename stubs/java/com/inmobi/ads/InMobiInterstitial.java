// Stand-in for the InMobi SDK: a full-screen ad that loads when its placement id is set and plays through at once.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Fill needs only a positive placement id, and setKeywords is ignored. show plays nothing and
 * ignores readiness: it posts will-display, displayed, a reward action with an empty map and
 * dismissed at once, so every placement acts as if rewarded.
 */
public class InMobiInterstitial {
    private final long placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener2 listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setInterstitialAdListener(InterstitialAdListener2 listener) {
        this.listener = listener;
    }

    public void setKeywords(String keywords) {
    }

    public void load() {
        handler.post(() -> {
            ready = placementId > 0;
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.onAdReceived(this);
                listener.onAdLoadSucceeded(this);
            } else {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        handler.post(() -> {
            if (listener != null) {
                listener.onAdWillDisplay(this);
                listener.onAdDisplayed(this);
            }
            if (listener != null) {
                listener.onAdRewardActionCompleted(this, new HashMap<>());
            }
            if (listener != null) {
                listener.onAdDismissed(this);
            }
        });
    }

    public interface InterstitialAdListener2 {
        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
    }
}
