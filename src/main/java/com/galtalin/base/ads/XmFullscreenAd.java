package com.galtalin.base.ads;

import android.app.Activity;

import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.AdFormat;
import com.galtalin.base.ads.internal.AdInstanceFactory;
import com.galtalin.base.ads.internal.FullscreenAdManager;
import com.galtalin.base.ads.internal.utils.Logger;

/**
 * Full screen ad that is shown through either an interstitial or a video adapter, depending on the
 * manager's adFormat.
 */
public class XmFullscreenAd extends XmBaseAdView {

    private FullscreenAdManager adManager;

    public XmFullscreenAd(Activity activity) {
        super(activity);
        this.adManager = (FullscreenAdManager) AdInstanceFactory.create(activity, this);
    }

    /**
     * Notifies the ad view to stop loading ad and clean up resources.
     */
    public void destroy() {
        // The flags are cleared first, so isReady returns false from here on. The manager
        // reference itself is kept, so later load and show calls still reach it.
        if (adManager != null) {
            FullscreenAdManager manager = adManager;
            manager.isLoading = false;
            manager.isLoaded = false;
            manager.isShowing = false;
            if (manager.timeoutHandler != null) {
                manager.timeoutHandler.cancel();
                manager.timeoutHandler = null;
            }
            if (manager.adContainer != null) {
                manager.adContainer.removeAllViews();
                manager.adContainer = null;
            }
            manager.isLoaded = false;
            manager.isLoading = false;
            manager.isShowing = false;
            // Each adapter is invalidated in its own try block. A failure in one is logged and
            // does not stop the other.
            if (manager.videoAdapter != null) {
                try {
                    manager.videoAdapter.invalidate();
                } catch (Exception e) {
                    Logger.logException("Error invalidating adapter", e);
                }
            }
            if (manager.interstitialAdapter != null) {
                try {
                    manager.interstitialAdapter.invalidate();
                } catch (Exception e) {
                    Logger.logException("Error invalidating adapter", e);
                }
            }
            manager.videoAdapter = null;
            manager.interstitialAdapter = null;
        }
    }

    /**
     * Returns the format of the ad represented by this view
     *
     * @return the ad format for the view implementation in the base ad view
     */
    @Override public AdFormat getAdFormat() {
        return AdFormat.FULL_SCREEN;
    }

    /**
     * True only when loaded and not showing. The loading flag is not checked here.
     */
    public boolean isReady() {
        return adManager != null && !adManager.isShowing && adManager.isLoaded;
    }

    /**
     * method to load the full screen ad with only defined ad type.
     *
     * @param xmFullScreenAdType {@link XmFullScreenAdType}
     */
    public void load(XmFullScreenAdType xmFullScreenAdType) {
        if (adManager != null) {
            // A null adSettings is passed to the manager unchanged.
            adManager.load(xmFullScreenAdType, null);
        }
    }

    /**
     * method to load the full screen ad with defined ad type and user settings.
     *
     * @param xmFullScreenAdType {@link XmFullScreenAdType}
     * @param adSettings {@link XmAdSettings}
     */
    public void load(XmFullScreenAdType xmFullScreenAdType, XmAdSettings adSettings) {
        if (adManager != null) {
            adManager.load(xmFullScreenAdType, adSettings);
        }
    }

    /**
     * method to load the full screen ad with user settings.
     *
     * @param adSettings {@link XmAdSettings}
     */
    public void load(XmAdSettings adSettings) {
        if (adManager != null) {
            // Uses FULL_SCREEN_TYPE_DEFAULT as the ad type.
            adManager.load(XmFullScreenAdType.FULL_SCREEN_TYPE_DEFAULT, adSettings);
        }
    }

    public void setFullScreenAdListener(XmFullScreenAdListener adListener) {
        if (adManager != null) {
            adManager.fullScreenAdListener = adListener;
        } else {
            Logger.debug("full screen ad manager is null");
        }
    }

    public void setVideoPlayBackListener(XmFullscreenAdVideoPlayBackListener playBackListener) {
        if (adManager != null) {
            adManager.videoPlayBackListener = playBackListener;
        } else {
            Logger.debug("full screen ad manager is null");
        }
    }

    /**
     * method to show the full screen ad on the screen.
     */
    public void show() {
        if (adManager != null) {
            FullscreenAdManager manager = adManager;
            // Checks run in order: showing, then loading, then loaded. The first two are reported
            // through notifyFailure. A not-loaded ad is only logged.
            if (manager.isShowing) {
                manager.notifyFailure("Ad already showing up.Please wait..", XmErrorCode.AD_SHOWING);
            } else if (manager.isLoading) {
                manager.notifyFailure("Ad loading in progress.Please wait..", XmErrorCode.AD_LOADING);
            } else if (manager.isLoaded) {
                // adFormat chooses the adapter. If the matching adapter is null, the call only
                // logs an error.
                if (manager.adFormat == AdFormat.INTERSTITIAL && manager.interstitialAdapter != null) {
                    manager.eventLogger.log("Full Screen Interstitial ad show begin idle time ..");
                    manager.interstitialAdapter.showInterstitial();
                } else if (manager.adFormat == AdFormat.VIDEO && manager.videoAdapter != null) {
                    manager.eventLogger.log("Full Screen ad show begin idle time ..");
                    manager.videoAdapter.showVideo();
                } else {
                    Logger.error("InterstitialAdManager :: Show CustomEventInterstitialAdapter is null");
                }
            } else {
                Logger.error("Ad is not ready. Please load ad before show.");
            }
        }
    }
}
