package com.galtalin.base.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.AdEventLogger;
import com.galtalin.base.ads.internal.AdFormat;
import com.galtalin.base.ads.internal.AdInstanceFactory;
import com.galtalin.base.ads.internal.RewardedVideoManager;
import com.galtalin.base.ads.internal.common.request.AdRequest;
import com.galtalin.base.ads.internal.common.request.PublisherDetails;
import com.galtalin.base.ads.internal.utils.DimensionUtil;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

/**
 * Rewarded video ad. Loading is driven here, while showing and destroying are delegated to
 * RewardedVideoManager.
 */
public class XmRewardedVideoAd extends XmBaseAdView {

    private RewardedVideoManager adManager;

    public XmRewardedVideoAd(Activity activity) {
        super(activity);
        this.adManager = (RewardedVideoManager) AdInstanceFactory.create(activity, this);
    }

    /**
     * Notifies the ad view to stop loading ad and clean up resources.
     */
    public void destroy() {
        if (adManager != null) {
            adManager.destroy();
        }
    }

    /**
     * Returns the format of the ad represented by this view
     *
     * @return the ad format for the view implementation in the base ad view
     */
    @Override public AdFormat getAdFormat() {
        return AdFormat.REWARDED_VIDEO;
    }

    /**
     * method to check if the rewarded video is ready to show or not.
     * @return ready to show status
     */
    public boolean isReady() {
        // True only when loaded and not showing.
        return adManager != null && !adManager.isShowing && adManager.isLoaded;
    }

    /**
     * method to load the rewarded video ad with settings
     * @param adSettings {@link XmAdSettings}
     */
    public void load(XmAdSettings adSettings) {
        if (adManager != null) {
            RewardedVideoManager manager = adManager;
            // Each load call starts with a fresh event logger.
            manager.eventLogger = new AdEventLogger(AdFormat.REWARDED_VIDEO);
            manager.eventLogger.log("loadAd() begin..");
            PublisherDetails publisherDetails = SharedPrefUtil.getPublisherDetails(manager.context);
            // Checks run in order: ad view, publisher ids, connectivity, then load state. Each
            // failure ends the call through notifyFailure.
            if (manager.adView == null) {
                manager.notifyFailure("Ad view not instantiated.", XmErrorCode.BAD_REQUEST);
            } else if (!RewardedVideoManager.isValidPublisher(publisherDetails)) {
                manager.notifyFailure("Can't load an ad in this ad view because the appId or pubId is not set.", XmErrorCode.BAD_REQUEST);
            } else {
                boolean connected = false;
                if (manager.context != null) {
                    // A null context counts as not connected.
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) manager.context.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo();
                    connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
                }
                if (!connected) {
                    manager.notifyFailure("Internet not available. Ad failed to load.", XmErrorCode.NO_CONNECTION);
                } else {
                    // A null adSettings is replaced with the defaults before the state checks.
                    if (adSettings == null) {
                        adSettings = RewardedVideoManager.defaultSettings();
                    }
                    if (manager.isShowing) {
                        manager.notifyFailure("Ad showing in progress.Please wait..", XmErrorCode.AD_SHOWING);
                    } else if (manager.isLoading) {
                        manager.notifyFailure("Ad loading in progress.Please wait..", XmErrorCode.AD_LOADING);
                    } else if (manager.isLoaded) {
                        manager.notifyInfo("Ad already loaded.");
                    } else {
                        // isLoading is set before the request goes out, so a second load meanwhile
                        // gets AD_LOADING.
                        manager.isLoading = true;
                        manager.adSettings = adSettings;
                        // view size converted with the manager's context before building the request
                        manager.adSize = new XmAdSize(DimensionUtil.pixelsToDp(manager.adView.getWidth(), manager.context),
                                DimensionUtil.pixelsToDp(manager.adView.getHeight(), manager.context));
                        AdRequest.Builder requestBuilder = new AdRequest.Builder(manager.context)
                                .withFormat(AdFormat.REWARDED_VIDEO, manager.adSize);
                        requestBuilder.publisherDetails = publisherDetails;
                        requestBuilder.withSettings(manager.adSettings).execute(manager);
                    }
                }
            }
        }
    }

    /**
     * listener param for ad call backs.
     * @param rewardedVideoAdListener {@link XmRewardedVideoAdListener}
     */
    public void setRewardedVideoAdListener(XmRewardedVideoAdListener rewardedVideoAdListener) {
        if (adManager != null) {
            adManager.adListener = rewardedVideoAdListener;
        }
    }

    /**
     * method to show the video ad on the screen
     */
    public boolean show() {
        // Returns false when the manager is null.
        return adManager != null && adManager.show();
    }
}
