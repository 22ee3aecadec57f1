/*
 * Presents a Facebook Audience Network InterstitialAd as a CustomEventVideo, with the adapter as
 * the SDK listener, translating interstitial callbacks into video events. load resets state
 * through destroy, creates the ad for interstitial_video_placement_id, applies settings and starts
 * loading. show needs a finished load. A display maps to opened, and a dismissal maps to both
 * complete and closed. pause and resume are unsupported and always throw.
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
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.video.CustomEventVideo;
import com.galtalin.facebook.internal.settings.FacebookAdSettings;

import java.util.Map;

/**
 * The type Custom event video facebook.
 */
public final class CustomEventVideoFacebook extends CustomEventVideo implements InterstitialAdListener {
    private final String tag = CustomEventVideoFacebook.class.getSimpleName();
    private CustomEventVideoListener listener;

    private InterstitialAd interstitialAd;

    @Override
    public final void destroy(Context context) {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = null;
        // destroy also clears the listener, so load has to call destroy before it stores its new
        // listener.
        listener = null;
    }

    @ProguardTarget
    @Override
    public final void load(Context context, CustomEventVideoListener listener,
                           Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings) {
        // An ad from an earlier load is destroyed before it is replaced.
        destroy(context);
        // This assignment must follow destroy(context) above, which nulls the listener.
        this.listener = listener;


        // A missing key reports failure right away through the listener just stored, without
        // creating an ad.
        if (serverExtras.containsKey("interstitial_video_placement_id")) {
            String placementId = serverExtras.get("interstitial_video_placement_id");
            interstitialAd = new InterstitialAd(context, placementId);
            interstitialAd.setAdListener(this);

            // apply FB specific settings
            // Settings are applied before loadAd so they take effect for this request.
            FacebookAdSettings.applySettings(context, adSettings);

            interstitialAd.loadAd();
        } else {
            Log.d(tag, "invalid extras");
            if (this.listener != null) {
                this.listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void onInvalidate() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Callbacks after this point only log, since each forwards only when listener is non-null.
        listener = null;
    }

    @Override
    public final void show() {
        if ((interstitialAd != null) && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            Log.d(tag, "Tried to show a Facebook video interstitial ad before it finished loading. Please try again.");
            // If an ad exists but has not loaded, the early show is reported through onError,
            // which destroys that ad and sends NETWORK_NO_FILL. If there is no ad, it is only
            // logged.
            if (interstitialAd != null) {
                onError(interstitialAd, AdError.INTERNAL_ERROR);
            } else {
                Log.d(tag, "video listener not instantiated. Please load interstitial again.");
            }
        }
    }

    @Override
    public final void pause(Context context) {
        // Callers must not pause or resume this adapter; both methods throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Facebook video ad does not provide pause method.");
    }

    @Override
    public final void resume(Context context) {
        throw new UnsupportedOperationException("Facebook video ad does not provide resume method.");
    }

    @Override
    public final void onError(Ad ad, AdError error) {
        // Ad error callback
        Log.d(tag, "Facebook video interstitial ad failed to load.");
        Log.e(tag, "error code = " + error.getErrorCode() + " message = " + error.getErrorMessage());
        if (ad != null) {
            // The failed ad is destroyed before the failure is reported, and every SDK error code
            // is reported as NETWORK_NO_FILL.
            ad.destroy();
        }
        if (listener != null) {
            listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        // Interstitial ad is loaded and ready to be displayed
        Log.d(tag, "Facebook video interstitial ad loaded");
        if (listener != null) {
            listener.onVideoAdLoaded(tag);
        }
    }

    @Override
    public final void onAdClicked(Ad ad) {
        // Ad clicked callback
        Log.d(tag, "Facebook video interstitial ad clicked");
        if (listener != null) {
            listener.onVideoAdClicked(tag);
        }
    }

    @Override
    public final void onLoggingImpression(Ad ad) {}

    @Override
    public final void onInterstitialDisplayed(Ad ad) {
        // Interstitial displayed callback
        Log.d(tag, "Facebook video interstitial ad displayed");
        if (listener != null) {
            listener.onVideoAdOpened(tag);
        }
    }

    @Override
    public final void onInterstitialDismissed(Ad ad) {
        // Interstitial dismissed callback
        Log.d(tag, "Facebook video interstitial ad dismissed");
        if (listener != null) {
            // A dismissal is reported as both completion and close, complete first, since no
            // separate completion callback is handled here.
            listener.onVideoAdComplete(tag);
            listener.onVideoAdClosed(tag);
        }
    }
}
