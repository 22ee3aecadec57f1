/*
 * Runs one rewarded video once its ad request has answered. onAdResult drops answers that arrive
 * when no load is pending and reports request errors. Otherwise it replaces any earlier adapter
 * with a new one from RewardedVideoAdapterFactory and starts its waterfall. The adapter's
 * callbacks move the isLoading, isLoaded and isShowing flags and reach the app through one
 * listener, and show() and destroy() act on the same flags and adapter. The two static helpers are
 * also used by the full-screen manager.
 */
package com.galtalin.base.ads.internal;

import android.content.Context;
import android.widget.FrameLayout;

import com.galtalin.base.ads.XmAdSize;
import com.galtalin.base.ads.XmBaseAdView;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.XmRewardedVideoAdListener;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.common.request.AdRequest;
import com.galtalin.base.ads.internal.common.request.PublisherDetails;
import com.galtalin.base.ads.internal.common.response.AdResponse;
import com.galtalin.base.ads.internal.common.response.AdResult;
import com.galtalin.base.ads.internal.rwdvideo.RewardedVideoAdapter;
import com.galtalin.base.ads.internal.rwdvideo.RewardedVideoAdapterFactory;
import com.galtalin.base.ads.internal.utils.Logger;

/**
 * Keeps the state of one XmRewardedVideoAd: it hears the ad request's result, runs the waterfall
 * through a RewardedVideoAdapter and hands the adapter's events to the app's listener.
 */
public class RewardedVideoManager implements AdRequest.Listener, RewardedVideoAdapter.RewardedVideoListener {

    public Context context;
    public XmBaseAdView adView;
    public XmAdSettings adSettings;
    public XmAdSize adSize;
    public AdEventLogger eventLogger;
    public XmRewardedVideoAdListener adListener;
    public boolean isLoading;
    public boolean isLoaded;
    public boolean isShowing;
    public RewardedVideoAdapter adapter;

    public RewardedVideoManager(Context context, XmBaseAdView adView) {
        this.context = context;
        this.adView = adView;
    }

    /** True when GaltaLin.init saved both a pubId and an appId. */
    public static boolean isValidPublisher(PublisherDetails details) {
        // Both ids must be non-null and non-empty; for example pubId "p1" with appId "" fails, as
        // does a null details object.
        return details != null && details.pubId != null && !details.pubId.isEmpty()
                && details.appId != null && !details.appId.isEmpty();
    }

    /** The settings of a load that is given none. */
    public static XmAdSettings defaultSettings() {
        // A new settings object on each call, so no two loads share one.
        return new XmAdSettings();
    }

    @Override
    public void onAdResult(AdResult result) {
        // A result that comes after destroy() is dropped.
        if (!isLoading) {
            return;
        }
        // A request error ends the load here; no adapter is built and any earlier adapter is kept.
        if (result.errorCode != null) {
            isLoading = false;
            notifyFailure("Ad request failed.", result.errorCode);
            return;
        }
        AdResponse response = result.response;
        log("ad response received, loading the waterfall..");
        // The old adapter is invalidated and dropped before the new one replaces it; isLoading
        // stays true until the new adapter reports loaded or failed.
        invalidateAdapter();
        adapter = RewardedVideoAdapterFactory.createAdapter(context, response.getSortedNetworks(), response.trackers,
                adSettings, this);
        adapter.loadVideo();
    }

    /** Shows a loaded video; false when none is ready. */
    public boolean show() {
        // Showing needs an adapter, a loaded video and no show in progress; a refusal is only
        // logged, not sent to the listener.
        if (adapter == null || !isLoaded || isShowing) {
            notifyInfo("No ad ready to show.");
            return false;
        }
        // Set before showVideo, so a second show() during the show is refused.
        isShowing = true;
        adapter.showVideo();
        return true;
    }

    public void destroy() {
        // Clearing isLoading makes onAdResult drop an answer that arrives after destroy.
        isLoading = false;
        isLoaded = false;
        isShowing = false;
        invalidateAdapter();
    }

    /** Logs why the load ended and tells the app. */
    public void notifyFailure(String message, XmErrorCode errorCode) {
        log(message + " " + errorCode);
        if (adListener != null) {
            adListener.onRewardedVideoAdFailedToLoad(errorCode);
        }
    }

    public void notifyInfo(String message) {
        log(message);
    }

    private void log(String message) {
        // Nothing in this class sets eventLogger, so unless it is assigned from outside, messages
        // go to Logger.info.
        if (eventLogger != null) {
            eventLogger.log(message);
        } else {
            Logger.info(message);
        }
    }

    private void invalidateAdapter() {
        if (adapter != null) {
            // An exception from the adapter's invalidate is logged and swallowed, and the
            // reference is still cleared so a new adapter can take its place.
            try {
                adapter.invalidate();
            } catch (Exception e) {
                Logger.logException("Error invalidating adapter", e);
            }
            adapter = null;
        }
    }

    @Override
    public void onAdLoaded(String adUnitId) {
        isLoading = false;
        isLoaded = true;
        log("ad loaded from " + adUnitId);
        if (adListener != null) {
            adListener.onRewardedVideoAdLoaded();
        }
    }

    @Override
    public void onAdFailedToLoad(String adUnitId, XmErrorCode code) {
        isLoading = false;
        isLoaded = false;
        isShowing = false;
        // The adapter unit's id is passed on as the log message.
        notifyFailure(adUnitId, code);
    }

    @Override
    public void onAdOpened(String adUnitId) {
        log("ad opened");
        if (adListener != null) {
            adListener.onRewardedVideoAdOpened();
        }
    }

    @Override
    public void onAdStartedPlaying(String adUnitId) {
        if (adListener != null) {
            adListener.onRewardedVideoStarted();
        }
    }

    @Override
    public void onAdClicked(String adUnitId) {
        if (adListener != null) {
            adListener.onRewardedVideoAdClicked();
        }
    }

    @Override
    public void onRewardEarned(String adUnitId, XmRewardItem rewardItem) {
        // The reward item goes to the app unchanged; no flag changes.
        log("reward earned");
        if (adListener != null) {
            adListener.onRewarded(rewardItem);
        }
    }

    @Override
    public void onAdClosed(String adUnitId) {
        // A shown video is used up: the next one needs a new load.
        isShowing = false;
        isLoaded = false;
        log("ad closed");
        if (adListener != null) {
            adListener.onRewardedVideoAdClosed();
        }
    }

    @Override
    public void onAdExpiring(String adUnitId) {
        // Only isLoaded drops, so show() refuses the stale ad; the app hears nothing.
        isLoaded = false;
        notifyInfo("Loaded ad expired.");
    }

    @Override
    public void onAdFailedToPlay(String adUnitId, XmErrorCode code) {
        // Unlike a load failure, a play failure is reported as its own event and leaves isLoading
        // as it was.
        isShowing = false;
        isLoaded = false;
        log("ad failed to play " + code);
        if (adListener != null) {
            adListener.onRewardedVideoAdFailedToPlay(code);
        }
    }

    @Override
    public void onAdLeftApplication(String adUnitId) {
        if (adListener != null) {
            adListener.onRewardedVideoAdLeftApplication();
        }
    }

    @Override
    public void onThirdPartyAdActivityResumed(FrameLayout parentView, String adUnitId) {
        // Only logged; the parent view is not kept.
        log("third-party ad activity resumed: " + adUnitId);
    }
}
