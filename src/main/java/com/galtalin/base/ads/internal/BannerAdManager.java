package com.galtalin.base.ads.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galtalin.base.ads.XmAdSize;
import com.galtalin.base.ads.XmAdView;
import com.galtalin.base.ads.XmBannerAdListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.BannerAdapter;
import com.galtalin.base.ads.internal.common.request.AdRequest;
import com.galtalin.base.ads.internal.common.request.PublisherDetails;
import com.galtalin.base.ads.internal.common.response.AdResponse;
import com.galtalin.base.ads.internal.common.response.AdResult;
import com.galtalin.base.ads.internal.utils.Logger;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

/**
 * Keeps the state of one XmAdView: it asks for a banner, runs the waterfall through a
 * BannerAdapter, hands the adapter's events to the app's listener and reloads the banner after
 * the refresh time.
 */
public class BannerAdManager implements AdRequest.Listener, BannerAdapter.BannerAdListener {

    private final Context context;
    private final XmAdView adView;
    /** Where the network's banner stands: the XmAdView itself. */
    public ViewGroup adContainer;
    /** Reloads the banner once it ends; null when no refresh is due. */
    public CountDownTimer refreshTimer;
    /** The adapter of the banner on show. */
    public BannerAdapter bannerAdapter;
    /** The adapter of a load in progress, until it loads. */
    private BannerAdapter loadingAdapter;
    private XmAdSettings adSettings;
    public XmBannerAdListener adListener;
    public boolean isLoading;
    public boolean isLoaded;

    public BannerAdManager(Context context, XmAdView adView) {
        this.context = context;
        this.adView = adView;
        this.adContainer = adView;
    }

    public void loadAd(XmAdSettings settings) {
        PublisherDetails publisherDetails = SharedPrefUtil.getPublisherDetails(context);
        if (!RewardedVideoManager.isValidPublisher(publisherDetails)) {
            notifyFailure("Can't load an ad in this ad view because the appId or pubId is not set.", XmErrorCode.BAD_REQUEST);
        } else if (!isConnected()) {
            notifyFailure("Internet not available. Ad failed to load.", XmErrorCode.NO_CONNECTION);
        } else if (isLoading) {
            notifyFailure("Ad loading in progress.Please wait..", XmErrorCode.AD_LOADING);
        } else {
            cancelRefresh();
            isLoading = true;
            adSettings = settings != null ? settings : RewardedVideoManager.defaultSettings();
            AdRequest.Builder requestBuilder = new AdRequest.Builder(context)
                    .withFormat(AdFormat.BANNER, new XmAdSize(adView.getBannerWidth(), adView.getBannerHeight()));
            requestBuilder.publisherDetails = publisherDetails;
            requestBuilder.withSettings(adSettings).execute(this);
        }
    }

    /** Ends a load in progress; its answer, or its banner, is dropped. */
    public void stopLoading() {
        isLoading = false;
        invalidateLoadingAdapter();
    }

    private void invalidateLoadingAdapter() {
        if (loadingAdapter != null) {
            loadingAdapter.invalidate();
            loadingAdapter = null;
        }
    }

    @Override
    public void onAdResult(AdResult result) {
        // A result that comes after stopLoading() is dropped.
        if (!isLoading) {
            return;
        }
        AdResponse response = result.response;
        if (result.errorCode != null) {
            onAdFailedToLoad("Ad request failed.", result.errorCode);
        } else {
            invalidateLoadingAdapter();
            loadingAdapter = new BannerAdapter(context, adView, response.getSortedNetworks(), response.trackers,
                    adSettings, this);
            loadingAdapter.loadBanner();
        }
    }

    /** Logs why the load ended and tells the app. */
    public void notifyFailure(String message, XmErrorCode errorCode) {
        Logger.info(message + " " + errorCode);
        if (adListener != null) {
            adListener.onBannerAdFailedToLoad(errorCode);
        }
    }

    private boolean isConnected() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Arms the refresh when refreshing is on: the init answer's banner settings when it sent some,
     * else the app's (GaltaLin.shouldRefreshBanner / setBannerRefreshTime).
     */
    private void scheduleRefresh() {
        AdsCore core = AdsCore.getInstance();
        boolean autoRefresh = core.bannerAutoRefresh;
        int refreshInterval = core.bannerRefreshInterval;
        if (SharedPrefUtil.getBannerRefreshFromServer(context)) {
            autoRefresh = SharedPrefUtil.getBannerAutoRefresh(context);
            refreshInterval = SharedPrefUtil.getBannerRefreshInterval(context);
        }
        cancelRefresh();
        if (autoRefresh) {
            long millis = refreshInterval * 1000L;
            refreshTimer = new CountDownTimer(millis, millis) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    refreshTimer = null;
                    Logger.info("Banner refresh");
                    loadAd(adSettings);
                }
            }.start();
        }
    }

    private void cancelRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onAdLoaded(String adUnitId) {
        isLoading = false;
        isLoaded = true;
        Logger.info("Banner loaded from " + adUnitId);
        // The banner on show until now is replaced by the new one.
        if (bannerAdapter != null && bannerAdapter != loadingAdapter) {
            bannerAdapter.invalidate();
        }
        bannerAdapter = loadingAdapter;
        loadingAdapter = null;
        scheduleRefresh();
        if (adListener != null) {
            adListener.onBannerAdLoaded();
        }
    }

    @Override
    public void onAdFailedToLoad(String errorMsg, XmErrorCode errorCode) {
        isLoading = false;
        invalidateLoadingAdapter();
        notifyFailure(errorMsg, errorCode);
    }

    @Override
    public void onAdClicked(String adUnitId) {
        if (adListener != null) {
            adListener.onBannerAdClicked();
        }
    }

    @Override
    public void onAdExpanded(String adUnitId) {
        if (adListener != null) {
            adListener.onBannerAdExpanded();
        }
    }

    @Override
    public void onAdCollapsed(String adUnitId) {
        if (adListener != null) {
            adListener.onBannerAdCollapsed();
        }
    }

    @Override
    public void onAdLeftApplication(String adUnitId) {
        if (adListener != null) {
            adListener.onBannerAdLeftApplication();
        }
    }

    // A banner is not played: the video events below have nothing to tell the app.

    @Override
    public void onAdOpened(String adUnitId) {
    }

    @Override
    public void onResumed(FrameLayout adContainer, String adUnitId) {
    }

    @Override
    public void onAdFailedToPlay(String adUnitId, XmErrorCode errorCode) {
    }

    @Override
    public void onAdClosed(String adUnitId) {
    }

    @Override
    public void onAdStartedPlaying(String adUnitId) {
    }

    @Override
    public void onAdComplete(String adUnitId) {
    }

    @Override
    public void onAdExpiring(String adUnitId) {
    }
}
