/*
 * Wraps a Facebook Audience Network InterstitialAd for the CustomEventInterstitial contract, with
 * the adapter itself registered as the SDK listener. loadInterstitial creates the ad for the
 * placement id in serverExtras, applies settings and starts loading. The SDK callbacks below then
 * forward load, click, display and dismiss events to the stored listener. showInterstitial
 * succeeds only after a finished load, and onInvalidate destroys the ad and detaches the listener.
 * Failures of any kind reach the listener as NETWORK_NO_FILL.
 */
package com.galtalin.facebook.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.facebook.internal.settings.FacebookAdSettings;

import java.util.Map;

/**
 * The type Custom event interstitial facebook.
 */
public final class CustomEventInterstitialFacebook extends CustomEventInterstitial implements
        InterstitialAdListener {

    private final String tag = CustomEventInterstitialFacebook.class.getSimpleName();
    private CustomEventInterstitialListener listener;

    private InterstitialAd interstitialAd;

    /*************************************
     *  Begin CustomEventInterstitial
     *************************************/

    @ProguardTarget
    @Override
    public final void loadInterstitial(Context context, CustomEventInterstitialListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings) {

        // An ad from an earlier load is destroyed before it is replaced.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // The listener is stored before validation so the invalid-id branch below can report
        // through it.
        this.listener = listener;

        String thirdPartyUnitId = serverExtras.get("interstitial_placement_id");
        // A null or empty id, e.g. when the interstitial_placement_id key is missing, counts as
        // invalid and gives an immediate failure callback without creating an ad.
        boolean isValidThirdPartyId = (thirdPartyUnitId != null
                && thirdPartyUnitId.length() > 0);

        if (isValidThirdPartyId) {
            interstitialAd = new InterstitialAd(context, thirdPartyUnitId);
            // The adapter registers itself, so the onError, onAdLoaded and other overrides below
            // receive this ad's events.
            interstitialAd.setAdListener(this);

            // apply FB specific settings
            // Settings are applied before loadAd so they take effect for this request.
            FacebookAdSettings.applySettings(context, adSettings);

            interstitialAd.loadAd();
        } else {
            if (this.listener != null){
                this.listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void onInvalidate() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // After this, every callback below only logs, since each one forwards only when listener
        // is non-null.
        listener = null;
    }

    @Override
    public final void showInterstitial() {
        // isAdLoaded keeps show from running before the SDK has finished loading the ad.
        if ((interstitialAd != null) && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            Log.d(tag, "Tried to show a Facebook interstitial ad before it finished loading. Please try again.");
            if (listener != null) {
                // An early show is reported as a failure by reusing onError, which destroys any
                // existing ad and sends NETWORK_NO_FILL to the listener.
                onError(interstitialAd, AdError.INTERNAL_ERROR);
            } else {
                Log.d(tag, "Interstitial listener not instantiated. Please load interstitial again.");
            }
        }
    }

    /*************************************
     *     Begin FB Specific Methods
     *************************************/

    @Override
    public final void onError(Ad ad, AdError error) {
        // Ad error callback
        Log.d(tag, "Facebook interstitial ad failed to load.");
        Log.e(tag, "error code = " + error.getErrorCode() + " message = " + error.getErrorMessage());
        if (ad != null) {
            // The failed ad is destroyed, so a new loadInterstitial is needed before another show.
            ad.destroy();
        }
        if (listener != null) {
            listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        // Interstitial ad is loaded and ready to be displayed
        Log.d(tag, "Facebook interstitial ad loaded successfully.");
        if (listener != null) {
            // Only signals readiness; showInterstitial displays the ad from this point on.
            listener.onInterstitialLoaded(tag);
        }
    }

    @Override
    public final void onAdClicked(Ad ad) {
        // Ad clicked callback
        Log.d(tag, "Facebook interstitial ad clicked.");
        if (listener != null) {
            listener.onInterstitialClicked(tag);
        }
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
        Log.d(tag, "Facebook Audience Network Interstitial : onLoggingImpression.");
    }

    @Override
    public final void onInterstitialDisplayed(Ad ad) {
        // Interstitial displayed callback
        Log.d(tag, "Showing Facebook interstitial ad.");
        if (listener != null) {
            listener.onInterstitialShown(tag);
        }
    }

    @Override
    public final void onInterstitialDismissed(Ad ad) {
        // Interstitial dismissed callback
        Log.d(tag, "Facebook interstitial ad dismissed.");
        if (listener != null) {
            listener.onInterstitialDismissed(tag);
        }
    }
}
