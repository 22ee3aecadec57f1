/*
 * Shows a Google Mobile Ads banner as a mediated custom event. loadBanner reads the ad unit id
 * from server params and the size from local params, builds an AdView with a BannerAdListener, and
 * loads a request from AdRequestFactory using the stored GDPR consent. The inner listener relays
 * SDK callbacks to the mediation listener held in a field. onInvalidate destroys the view and
 * clears that field, so later callbacks are dropped.
 */
package com.galtalin.admob.internal.customevents;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galtalin.admob.internal.adrequest.AdRequestFactory;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;

import java.util.Map;

public final class CustomEventBannerAdmob extends CustomEventBanner {

    private final String logTag = CustomEventBannerAdmob.class.getSimpleName();

    /**
     * Created fresh on each loadBanner call that finds an ad unit id, and passed to the mediation
     * listener once loaded.
     */
    private AdView adView;
    private String adUnitId;
    private CustomEventBannerListener listener;
    private Context context;
    private Map<String, Object> localParams;
    private Map<String, String> serverParams;
    private int adWidth;
    private int adHeight;

    /*
     * Forwards Google Play Services banner callbacks to the custom event listener.
     */
    private final class BannerAdListener extends AdListener {

        @Override
        public final void onAdClosed() {
            XMCELog.d(logTag, "Google Play Services banner ad closed.");
            if (listener != null) {
                listener.onBannerCollapsed(logTag);
            }
        }

        /**
         * Every SDK error code is reported as NETWORK_NO_FILL; the code itself is discarded.
         */
        @Override
        public final void onAdFailedToLoad(int errorCode) {
            XMCELog.d(logTag, "Google Play Services banner ad failed to load.");
            if (listener != null) {
                listener.onBannerFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        /**
         * Leaving the app is the only click signal used, so one SDK callback produces a click
         * followed by a leave-application event.
         */
        @Override
        public final void onAdLeftApplication() {
            XMCELog.d(logTag, "Google Play Services banner ad clicked.");
            XMCELog.d(logTag, "Google Play Services banner ad left application.");
            if (listener != null) {
                listener.onBannerClicked(logTag);
                listener.onLeaveApplication(logTag);
            }
        }

        @Override
        public final void onAdLoaded() {
            XMCELog.d(logTag, "Google Play Services banner ad loaded successfully. " +
                    "Showing ad...");
            if (listener != null) {
                // The loaded AdView itself is passed on, giving the mediation layer the view to
                // place on screen.
                listener.onBannerLoaded(logTag, adView);
            }
        }

        @Override
        public final void onAdOpened() {
            XMCELog.d(logTag, "Google Play Services banner ad opened/ expanded.");
            if (listener != null) {
                listener.onBannerExpanded(logTag);
            }
        }
    }

    @ProguardTarget
    @Override
    public final void loadBanner(
            Context context,
            CustomEventBannerListener customEventBannerListener,
            Map<String, Object> localParams,
            Map<String, String> serverParams,
            XmAdSettings xmAdSettings) {

        this.context = context;
        this.listener = customEventBannerListener;
        this.localParams = localParams;
        this.serverParams = serverParams;

        // Without a banner ad unit id no view is built and failure is reported at once.
        if(this.serverParams.containsKey("banner_adunit_id")) {
            this.adUnitId = serverParams.get("banner_adunit_id");
            // Width and height are parsed from toString(), so either an Integer 320 or a String
            // "320" yields 320; a missing key throws NullPointerException out of loadBanner.
            this.adWidth = Integer.parseInt(localParams.get("ad_width").toString());
            this.adHeight = Integer.parseInt(localParams.get("ad_height").toString());
            final AdSize adSize = new AdSize(adWidth, adHeight);
            adView = new AdView(this.context);
            adView.setAdListener(new BannerAdListener());
            adView.setAdUnitId(this.adUnitId);
            adView.setAdSize(adSize);

            // Consent is read from shared preferences on each load, so a change takes effect on
            // the next banner request.
            AdRequest request = AdRequestFactory.createAdRequest(xmAdSettings, SharedPrefUtil.getWasGDPRAcceptedStatus(context));
            // Any exception thrown synchronously by loadAd becomes the same no-fill failure as an
            // asynchronous load error.
            try {
                adView.loadAd(request);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onBannerFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } else {
            if (listener != null) {
                listener.onBannerFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void onInvalidate() {
        XMCELog.d(logTag, "onInvalidate");
        // With no prior load that found an ad unit id, adView is null and only the listener is
        // cleared.
        if (adView != null) {
            adView.destroy();
        }
        listener = null;
    }
}
