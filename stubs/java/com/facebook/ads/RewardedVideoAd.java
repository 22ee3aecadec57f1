// Stand-in for the Facebook Audience Network SDK: loads when its placement id is non-empty; show reports the impression, completion, then closed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loading needs only a non-empty placement id and no network; show plays nothing and posts
 * impression, completed and closed at once, where the real SDK plays the video first.
 */
public class RewardedVideoAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedVideoAdListener adListener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = placementId != null && !placementId.isEmpty();
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded(RewardedVideoAd.this);
                } else {
                    adListener.onError(RewardedVideoAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onLoggingImpression(RewardedVideoAd.this);
                    adListener.onRewardedVideoCompleted();
                }
                if (adListener != null) {
                    adListener.onRewardedVideoClosed();
                }
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        loaded = false;
        adListener = null;
    }
}
