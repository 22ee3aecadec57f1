// Stand-in for the MoPub SDK (an ad network): rewarded videos by ad unit id; a load before
// MoPub.initializeSdk has finished is ignored; loaded when the id is non-empty, NO_FILL when empty; show reports started, completed (with the reward set by
// setReward) and closed. Answers go through the main looper; nothing is drawn.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Set<String> LOADED = new HashSet<>();
    private static MoPubRewardedVideoListener rewardedVideoListener;
    private static MoPubReward reward = new MoPubReward("coins", 10);

    /** Stand-in only: the reward that the next completed video grants. */
    public static void setReward(MoPubReward nextReward) {
        reward = nextReward;
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        if (!MoPub.isSdkInitialized()) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                boolean filled = !TextUtils.isEmpty(adUnitId);
                if (filled) {
                    LOADED.add(adUnitId);
                }
                MoPubRewardedVideoListener listener = rewardedVideoListener;
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                } else {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return LOADED.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (!LOADED.remove(adUnitId)) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoStarted(adUnitId);
                }
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), reward);
                }
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoClosed(adUnitId);
                }
            }
        });
    }
}
