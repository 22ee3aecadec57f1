/*
 * Adapts a Facebook Audience Network AdView to the CustomEventBanner contract. loadBanner reads
 * the placement id from serverExtras and the size from localExtras, then builds the AdView,
 * applies settings and starts one load. The SDK reports back through the inner BannerAdListener,
 * which forwards load, click and failure events to the stored listener field. onInvalidate
 * destroys the view and clears that field, after which each forwarded callback is dropped by its
 * null check.
 */
package com.galtalin.facebook.internal.customevents;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.XMCELog;
import com.galtalin.facebook.internal.settings.FacebookAdSettings;

import java.util.Map;

/**
 * The type Custom event banner facebook.
 */
public final class CustomEventBannerFacebook extends CustomEventBanner {
    private final String tag = CustomEventBannerFacebook.class.getSimpleName();
    private String placementId;
    private CustomEventBannerListener listener;
    private Map<String, Object> localExtras;
    private Map<String, String> serverExtras;

    /** The Banner ad width and height. */
    private int adWidth, adHeight;

    /** The Ad view. */
    private AdView adView;

    @ProguardTarget
    @Override
    public final void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras,
            Map<String, String> serverExtras, XmAdSettings adSettings) {

        // A view left by an earlier call is destroyed before a new one replaces it.
        if (adView != null) {
            adView.destroy();
        }

        this.listener = listener;
        this.localExtras = localExtras;
        this.serverExtras = serverExtras;

        if (this.serverExtras.containsKey("banner_placement_id")) {
            placementId = serverExtras.get("banner_placement_id");
            // ad_width and ad_height must be in localExtras with values whose toString parses as
            // an int, e.g. "320" and "50" give a 320x50 AdSize; a missing key or non-numeric value
            // throws here, outside the try below.
            adWidth = Integer.parseInt(localExtras.get("ad_width").toString());
            adHeight = Integer.parseInt(localExtras.get("ad_height").toString());
            AdSize adSize = new AdSize(adWidth, adHeight);
            XMCELog.d(tag, "Create Facebook Ad View of size : width = " + adWidth + " and height = " + adHeight);
            adView = new AdView(context, placementId, adSize);
            // With auto refresh off, the view shows only the ad fetched by the loadAd call below.
            adView.disableAutoRefresh();

            // The listener is attached before loadAd so callbacks for this request reach it.
            adView.setAdListener(new BannerAdListener());
            FacebookAdSettings.applySettings(context, adSettings);
            // Only an exception thrown synchronously by loadAd is caught here; asynchronous
            // failures arrive through BannerAdListener.onError.
            try {
                adView.loadAd();
            } catch (Exception e) {
                XMCELog.e(tag, "Facebook Ad Failed with exception " + e.getMessage());
                if (this.listener != null){
                    this.listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } else {
            XMCELog.e(tag, "Facebook Ad Failed. Invalid Extra");
            if (this.listener != null){
                this.listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void onInvalidate() {
        XMCELog.d(tag, "onInvalidate");
        if (adView != null) {
            adView.destroy();
        }
        listener = null;
    }

    /**
     * As an inner class it reads the outer listener and adView fields when each callback fires, so
     * it reports to the listener set by the latest load.
     */
    private final class BannerAdListener implements AdListener {

        @Override
        public final void onError(Ad ad, AdError error) {
            XMCELog.e(tag, "Facebook Audience Network banner ad failed to load.");
            XMCELog.e(tag, "error code = " + error.getErrorCode() + " message = " + error.getErrorMessage());
            if (ad != null) {
                // The failed ad is destroyed first; whatever the SDK error code, the failure is
                // reported as NETWORK_NO_FILL.
                ad.destroy();
            }
            if(listener != null) {
                listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            // Ad loaded callback
            XMCELog.d(tag, "Facebook Audience Network banner ad loaded successfully.");
            if(listener != null) {
                // The adView field is handed over as the view to display, i.e. the view created by
                // the most recent loadBanner.
                listener.onBannerLoaded(tag, adView);
            }
        }

        @Override
        public final void onAdClicked(Ad ad) {
            // Ad clicked callback
            XMCELog.d(tag, "Facebook Audience Network banner ad clicked.");
            if(listener != null) {
                listener.onBannerClicked(tag);
            }
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
            XMCELog.d(tag, "Facebook Audience Network Banner : onLoggingImpression.");
        }
    }
}
