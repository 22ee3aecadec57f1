/*
 * Drives one full-screen ad from request to close. load() checks the publisher, the network and
 * its own flags, then sends a FULL_SCREEN request sized from the ad view. onAdResult releases any
 * adapter from an earlier load, picks the adapter for the format the server names and starts its
 * waterfall. The adapter's callbacks move the isLoading, isLoaded and isShowing flags and are
 * relayed to the app's full-screen and playback listeners. Those three flags are the only gate on
 * load(), so every path that ends a load or a show must clear them.
 */
package com.galtalin.base.ads.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galtalin.base.ads.XmAdSize;
import com.galtalin.base.ads.XmBaseAdView;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmFullScreenAdListener;
import com.galtalin.base.ads.XmFullScreenAdType;
import com.galtalin.base.ads.XmFullscreenAdVideoPlayBackListener;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.common.request.AdRequest;
import com.galtalin.base.ads.internal.common.request.PublisherDetails;
import com.galtalin.base.ads.internal.common.response.AdResponse;
import com.galtalin.base.ads.internal.common.response.AdResult;
import com.galtalin.base.ads.internal.interstitial.InterstitialAdapter;
import com.galtalin.base.ads.internal.utils.DimensionUtil;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.VideoAdapter;
import com.galtalin.base.ads.internal.video.VideoAdapterFactory;

/**
 * Keeps the state of one XmFullscreenAd: it sends the FULL_SCREEN ad request, runs the waterfall of
 * the format the server answers (an InterstitialAdapter or a VideoAdapter) and hands the adapter's
 * events to the app's listeners. Both adapters report through VideoAdapter.VideoAdListener.
 */
public class FullscreenAdManager implements AdRequest.Listener, VideoAdapter.VideoAdListener {

    public Context context;
    public XmBaseAdView adView;
    public XmAdSettings adSettings;
    /**
     * Tags every log line of this manager with the full-screen format.
     */
    public AdEventLogger eventLogger = new AdEventLogger(AdFormat.FULL_SCREEN);
    public XmFullScreenAdListener fullScreenAdListener;
    public XmFullscreenAdVideoPlayBackListener videoPlayBackListener;
    /**
     * These three flags gate load(): loading and showing refuse it with an error, while loaded
     * only logs.
     */
    public boolean isLoading;
    public boolean isLoaded;
    public boolean isShowing;
    public CountDownTimer timeoutHandler;
    /** The third-party ad activity's content, handed over when that activity resumes. */
    public ViewGroup adContainer;
    /** The format of the loaded ad, from the server's answer: INTERSTITIAL or VIDEO. */
    public AdFormat adFormat;
    public VideoAdapter videoAdapter;
    public InterstitialAdapter interstitialAdapter;

    public FullscreenAdManager(Context context, XmBaseAdView adView) {
        this.context = context;
        this.adView = adView;
    }

    /** Sends the ad request; a load while one is showing or loading is refused, as is a second load. */
    public void load(XmFullScreenAdType adType, XmAdSettings settings) {
        eventLogger.log("load() begin..");
        PublisherDetails publisherDetails = SharedPrefUtil.getPublisherDetails(context);
        // Read before the checks; a null active network counts as no connection.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // The checks run in this order, so a missing appId or pubId is reported even when offline,
        // and being offline is reported before a load already in progress.
        if (!RewardedVideoManager.isValidPublisher(publisherDetails)) {
            notifyFailure("Can't load an ad in this ad view because the appId or pubId is not set.", XmErrorCode.BAD_REQUEST);
        } else if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            notifyFailure("Internet not available. Ad failed to load.", XmErrorCode.NO_CONNECTION);
        } else if (isShowing) {
            notifyFailure("Ad showing in progress.Please wait..", XmErrorCode.AD_SHOWING);
        } else if (isLoading) {
            notifyFailure("Ad loading in progress.Please wait..", XmErrorCode.AD_LOADING);
        } else if (isLoaded) {
            // No listener call here: for a repeated load of a ready ad the app hears neither
            // loaded nor failed.
            eventLogger.log("Ad already loaded.");
        } else {
            // Set before the request goes out, so a second load() during the request is refused
            // with AD_LOADING and the answer gets past the check in onAdResult.
            isLoading = true;
            adSettings = settings != null ? settings : RewardedVideoManager.defaultSettings();
            // The view's width and height go through pixelsToDp; a view that has not been laid out
            // yet reports zero for both.
            XmAdSize adSize = new XmAdSize(DimensionUtil.pixelsToDp(adView.getWidth(), context),
                    DimensionUtil.pixelsToDp(adView.getHeight(), context));
            AdRequest.Builder requestBuilder = new AdRequest.Builder(context).withFormat(AdFormat.FULL_SCREEN, adSize);
            requestBuilder.publisherDetails = publisherDetails;
            requestBuilder.withSettings(adSettings).execute(this);
        }
    }

    @Override
    public void onAdResult(AdResult result) {
        // A result that comes after destroy() is dropped.
        if (!isLoading) {
            return;
        }
        // The previous load's adapters are released before new ones are made, so an old waterfall
        // is invalidated before these flags are driven again.
        invalidateAdapters();
        AdResponse response = result.response;
        // The server's answer decides the adapter: INTERSTITIAL builds an InterstitialAdapter,
        // VIDEO asks VideoAdapterFactory, and any other format ends the load with INVALID_DATA
        // through onAdFailedToLoad, which clears isLoading.
        if (result.errorCode != null) {
            onAdFailedToLoad("Ad request failed.", result.errorCode);
        } else if (response.adInfo.format == AdFormat.INTERSTITIAL) {
            adFormat = AdFormat.INTERSTITIAL;
            eventLogger.log("interstitial answered, loading the waterfall..");
            // The adapter gets this manager as its listener, so its load result comes back through
            // onAdLoaded or onAdFailedToLoad.
            interstitialAdapter = new InterstitialAdapter(context, response.getSortedNetworks(), response.trackers, adSettings, this);
            interstitialAdapter.loadVideo();
        } else if (response.adInfo.format == AdFormat.VIDEO) {
            adFormat = AdFormat.VIDEO;
            eventLogger.log("video answered, loading the waterfall..");
            videoAdapter = VideoAdapterFactory.createAdapter(context, response.getSortedNetworks(), response.trackers, adSettings, this);
            videoAdapter.loadVideo();
        } else {
            onAdFailedToLoad("Ad response has no full screen format: " + response.adInfo.format, XmErrorCode.INVALID_DATA);
        }
    }

    /** Logs why the load or show ended and tells the app. */
    public void notifyFailure(String message, XmErrorCode errorCode) {
        eventLogger.log(message + " " + errorCode);
        if (fullScreenAdListener != null) {
            fullScreenAdListener.onFullScreenAdFailedToLoad(errorCode);
        }
    }

    /** Releases the adapters of an earlier load. */
    private void invalidateAdapters() {
        // InterstitialAdapter is walked as a VideoAdapter here, so both kinds are invalidated the
        // same way; the null checks cover a format that was never built.
        for (VideoAdapter adapter : new VideoAdapter[] {videoAdapter, interstitialAdapter}) {
            if (adapter != null) {
                adapter.invalidate();
            }
        }
        videoAdapter = null;
        interstitialAdapter = null;
    }

    @Override
    public void onResumed(FrameLayout adContainer, String adUnitId) {
        // Only stored here; a later resume replaces the earlier container.
        this.adContainer = adContainer;
    }

    @Override
    public void onAdLoaded(String adUnitId) {
        // A finished waterfall moves loading to loaded, after which load() only logs until the ad
        // closes or expires.
        isLoading = false;
        isLoaded = true;
        eventLogger.log("ad loaded from " + adUnitId);
        if (fullScreenAdListener != null) {
            fullScreenAdListener.onFullScreenAdLoaded();
        }
    }

    @Override
    public void onAdFailedToLoad(String errorMsg, XmErrorCode errorCode) {
        // All three flags are cleared so the next load() passes every state check.
        isLoading = false;
        isLoaded = false;
        isShowing = false;
        notifyFailure(errorMsg, errorCode);
    }

    @Override
    public void onAdOpened(String adUnitId) {
        isShowing = true;
        if (fullScreenAdListener != null) {
            fullScreenAdListener.onFullScreenAdShown();
        }
    }

    @Override
    public void onAdFailedToPlay(String adUnitId, XmErrorCode errorCode) {
        // A play failure takes the load-failure path: the flags are cleared and the app hears
        // onFullScreenAdFailedToLoad with the play error's code.
        onAdFailedToLoad(adUnitId + " failed to play.", errorCode);
    }

    @Override
    public void onAdClicked(String adUnitId) {
        if (fullScreenAdListener != null) {
            fullScreenAdListener.onFullScreenAdClicked();
        }
    }

    @Override
    public void onAdClosed(String adUnitId) {
        // A shown ad is used up: the next one needs a new load.
        isShowing = false;
        isLoaded = false;
        if (fullScreenAdListener != null) {
            fullScreenAdListener.onFullScreenAdDismissed();
        }
    }

    @Override
    public void onAdLeftApplication(String adUnitId) {
        // Only logged; the app's listener is not told.
        eventLogger.log("left application from " + adUnitId);
    }

    @Override
    public void onAdStartedPlaying(String adUnitId) {
        if (videoPlayBackListener != null) {
            videoPlayBackListener.onVideoStarted();
        }
    }

    @Override
    public void onAdComplete(String adUnitId) {
        if (videoPlayBackListener != null) {
            videoPlayBackListener.onVideoCompleted();
        }
    }

    @Override
    public void onAdExpiring(String adUnitId) {
        // Clearing isLoaded lets the next load() request a fresh ad instead of logging that one is
        // already loaded; the app is not told.
        isLoaded = false;
        eventLogger.log("Loaded ad expired.");
    }
}
