/*
 * Delivers a video ad slot through a Google Mobile Ads interstitial, reporting its events in the
 * mediation layer's video vocabulary. load validates the server-supplied video ad unit id, creates
 * an InterstitialAd with a VideoAdListener and loads a request from AdRequestFactory; show
 * displays it once loaded. The listener field is shared with VideoAdListener, which logs an error
 * instead of relaying once onInvalidate has cleared it. destroy, pause and resume do nothing.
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
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.Map;

public class CustomEventVideoAdmob extends CustomEventVideo {

    private InterstitialAd interstitialAd;
    private CustomEventVideoListener listener;
    private final String logTag = CustomEventVideoAdmob.class.getSimpleName();

    /**
     * Nothing is released here; teardown happens only in onInvalidate, which detaches the SDK
     * listener.
     */
    @Override
    public void destroy(Context context) {

    }

    @ProguardTarget
    @Override
    public void load(Context context, CustomEventVideoListener customEventVideoListener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings xmAdSettings) {
        this.listener = customEventVideoListener;

        // Unlike the other formats, a null or empty id also counts as missing, and that case
        // reports INVALID_DATA rather than NETWORK_NO_FILL.
        if(serverExtras.containsKey("video_adunit_id") && serverExtras.get("video_adunit_id") != null && !serverExtras.get("video_adunit_id").isEmpty()) {

            String adUnitID = serverExtras.get("video_adunit_id");

            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdListener(new VideoAdListener());

            //SET UNIT ID
            interstitialAd.setAdUnitId(adUnitID);

            AdRequest request = AdRequestFactory.createAdRequest(xmAdSettings, SharedPrefUtil.getWasGDPRAcceptedStatus(context));

            // As in the other events, only NoClassDefFoundError from loadAd becomes a no-fill
            // failure.
            try {
                interstitialAd.loadAd(request);
            } catch (NoClassDefFoundError e) {
                if (listener != null) {
                    listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } else {
            if (listener != null) {
                listener.onVideoAdFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
            }
        }
    }

    @Override
    public void onInvalidate() {
        //reset custom event
        Log.d(logTag, "CustomEventAdmob invalidated");
        if(interstitialAd != null) {
            // clean video ad
            interstitialAd.setAdListener(null);

        }
        listener = null;

    }

    /**
     * The interstitial offers no playback control here, so pause and resume have no effect.
     */
    @Override
    public void pause(Context context) {

    }

    @Override
    public void resume(Context context) {

    }

    @Override
    public void show() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.d(logTag, "Tried to show a Google Play Services Video ad before it finished loading. Please try again.");
        }
    }

    /*
     * Forwards Google Play Services interstitial callbacks as video ad events to the
     * custom event listener.
     */
    private final class VideoAdListener extends AdListener {

        /**
         * Closing is reported as completion followed by close, because AdListener gives this class
         * no separate completion callback.
         */
        @Override
        public final void onAdClosed() {
            Log.d(logTag, "Admob video ad closed/dismissed");
            if (listener != null) {
                listener.onVideoAdComplete(logTag);
                listener.onVideoAdClosed(logTag);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }

        /**
         * The SDK error code is logged but every failure is reported as NETWORK_NO_FILL.
         */
        @Override
        public final void onAdFailedToLoad(int errorCode) {
            Log.d(logTag, "Admob video ad Failed to load with code = " + errorCode);
            if (listener != null) {
                listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }

        @Override
        public final void onAdLeftApplication() {
            Log.d(logTag, "Admob video ad left application");
            if (listener != null) {
                listener.onVideoAdClicked(logTag);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }

        @Override
        public final void onAdLoaded() {
            Log.d(logTag, "Admob video ad loaded");
            if (listener != null) {
                listener.onVideoAdLoaded(logTag);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }

        /**
         * Opening also counts as the start of playback, so the listener hears opened and then
         * started-playing.
         */
        @Override
        public final void onAdOpened() {
            Log.d(logTag, "Admob video ad left shown/open");
            if (listener != null) {
                listener.onVideoAdOpened(logTag);
                listener.onVideoAdStartedPlaying(logTag);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }
    }
}
