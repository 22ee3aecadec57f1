/*
 * Defines the contract between the video adapter and one network's video ad. The adapter passes a
 * listener in load, and the network reports every outcome back only through that listener, each
 * call carrying the ad unit id. In the AdColony, AdMob and AppLovin tests, a video load with no
 * zone, ad unit or key reports INVALID_DATA through the listener rather than throwing.
 */
package com.galtalin.base.ads.internal.video;

import android.content.Context;

import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;

import java.util.Map;

/**
 * One network's video, created by name by VideoAdapter and driven through these methods.
 */
public abstract class CustomEventVideo {

    /**
     * serverExtras holds the network's params from the waterfall entry, such as aNAppId. A missing
     * required value is reported through listener, not thrown.
     */
    protected abstract void load(Context context, CustomEventVideoListener listener, Map<String, Object> localExtras,
                                 Map<String, String> serverExtras, XmAdSettings adSettings);

    protected abstract void show();

    protected abstract void onInvalidate();

    protected abstract void destroy(Context context);

    protected abstract void pause(Context context);

    protected abstract void resume(Context context);

    public interface CustomEventVideoListener {
        void onVideoAdLoaded(String adUnitId);

        /**
         * The tests record INVALID_DATA here when the network's id is missing.
         */
        void onVideoAdFailedToLoad(String adUnitId, XmErrorCode code);

        void onVideoAdOpened(String adUnitId);

        void onVideoAdStartedPlaying(String adUnitId);

        void onVideoAdClicked(String adUnitId);

        void onVideoAdComplete(String adUnitId);

        void onVideoAdClosed(String adUnitId);

        void onVideoAdExpiring(String adUnitId);

        void onVideoAdFailedToPlay(String adUnitId, XmErrorCode code);

        void onVideoAdLeftApplication(String adUnitId);
    }
}
