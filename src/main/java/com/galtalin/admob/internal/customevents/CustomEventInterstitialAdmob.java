/*
 * Loads and shows a Google Mobile Ads interstitial as a mediated custom event. loadInterstitial
 * creates an InterstitialAd for the server-supplied ad unit id, attaches an InterstitialAdListener
 * and loads a request from AdRequestFactory. SDK callbacks are relayed to the listener field, and
 * showInterstitial later displays the ad once the SDK reports it loaded. onInvalidate detaches the
 * SDK listener and clears the field, so callbacks after invalidation reach nobody.
 */
package com.galtalin.admob.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galtalin.admob.internal.adrequest.AdRequestFactory;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.Map;

/*
 * Custom event that mediates Google Play Services interstitial ads.
 */
public final class CustomEventInterstitialAdmob extends CustomEventInterstitial {

    private final String logTag = CustomEventInterstitialAdmob.class.getSimpleName();

    /**
     * Replaced on every load that finds an ad unit id; a load without one keeps any earlier
     * instance.
     */
    private InterstitialAd interstitialAd;
    private CustomEventInterstitialListener listener;

    /*
     * Forwards Google Play Services interstitial callbacks to the custom event listener.
     */
    private final class InterstitialAdListener extends AdListener {

        @Override
        public final void onAdClosed() {
            Log.d(logTag, "Google Play Services interstitial ad closed.");
            if (listener != null) {
                listener.onInterstitialDismissed(logTag);
            }
        }

        /**
         * As in the banner event, every SDK error code becomes NETWORK_NO_FILL.
         */
        @Override
        public final void onAdFailedToLoad(int errorCode) {
            Log.d(logTag, "Google Play Services interstitial ad failed to load.");
            if (listener != null) {
                listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        /**
         * Only a click is reported here; unlike the banner event there is no separate
         * leave-application event.
         */
        @Override
        public final void onAdLeftApplication() {
            Log.d(logTag, "Google Play Services interstitial ad clicked.");
            Log.d(logTag, "Google Play Services interstitial ad left application.");
            if (listener != null) {
                listener.onInterstitialClicked(logTag);
            }
        }

        @Override
        public final void onAdLoaded() {
            Log.d(logTag, "Google Play Services interstitial ad loaded successfully.");
            if (listener != null) {
                listener.onInterstitialLoaded(logTag);
            }
        }

        @Override
        public final void onAdOpened() {
            Log.d(logTag, "Showing Google Play Services interstitial ad.");
            if (listener != null) {
                listener.onInterstitialShown(logTag);
            }
        }
    }

    @ProguardTarget
    @Override
    public final void loadInterstitial(
            Context context,
            CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras,
            XmAdSettings xmAdSettings) {

        // The listener is stored before the key check so the missing-key branch below can report
        // through it.
        listener = customEventInterstitialListener;

        if(serverExtras.containsKey("interstitial_adunit_id")) {
            String adUnitID = serverExtras.get("interstitial_adunit_id");
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitID);
            interstitialAd.setAdListener(new InterstitialAdListener());

            AdRequest request = AdRequestFactory.createAdRequest(xmAdSettings, SharedPrefUtil.getWasGDPRAcceptedStatus(context));

            // Only NoClassDefFoundError is caught, which is raised when the ads SDK classes cannot
            // be loaded at runtime; other throwables from loadAd propagate to the caller.
            try {
                interstitialAd.loadAd(request);
            } catch (NoClassDefFoundError e) {
                if (listener != null) {
                    listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } else {
            if (listener != null) {
                listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void onInvalidate() {

        // The ad object is kept and only its SDK listener is removed, so the field stays non-null
        // and showInterstitial can still show an ad that finished loading earlier.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
        }
        listener = null;
    }


    @Override
    public final void showInterstitial() {
        // Without a load that found an ad unit id there is no ad, and this only logs.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.d(logTag, "Tried to show a Google Play Services interstitial ad before it finished loading. Please try again.");
        }
    }
}
