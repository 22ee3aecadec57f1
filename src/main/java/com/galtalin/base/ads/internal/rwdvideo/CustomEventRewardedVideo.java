/*
 * Defines what every network's rewarded video implements: load with a context, a listener, local
 * and server extras and settings, then show and invalidate, and follow the host's destroy, pause
 * and resume.
 */
package com.galtalin.base.ads.internal.rwdvideo;

import android.content.Context;

import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;

import java.util.Map;

/**
 * One network's rewarded video, created by name by RewardedVideoAdapter and driven through these methods.
 */
public abstract class CustomEventRewardedVideo {

    /**
     * The listener given here is where the implementation reports every later event.
     */
    protected abstract void load(Context context, CustomEventRewardedVideoListener listener, Map<String, Object> localExtras,
                                 Map<String, String> serverExtras, XmAdSettings adSettings);

    protected abstract void show();

    protected abstract void onInvalidate();

    protected abstract void destroy(Context context);

    protected abstract void pause(Context context);

    protected abstract void resume(Context context);

    /**
     * Every event carries the ad unit id; only completion also carries a reward item, and the load
     * and play failures carry an XmErrorCode.
     */
    public interface CustomEventRewardedVideoListener {
        void onRwdVideoAdLoaded(String adUnitId);

        void onRwdVideoAdFailedToLoad(String adUnitId, XmErrorCode code);

        void onRwdVideoAdOpened(String adUnitId);

        void onRwdVideoAdStartedPlaying(String adUnitId);

        void onRwdVideoAdClicked(String adUnitId);

        void onRwdVideoAdComplete(String adUnitId, XmRewardItem rewardItem);

        void onRwdVideoAdClosed(String adUnitId);

        void onRwdVideoAdExpiring(String adUnitId);

        void onRwdVideoAdFailedToPlay(String adUnitId, XmErrorCode code);

        void onRwdVideoAdLeftApplication(String adUnitId);
    }
}
