/*
 * Adapts a StartApp non-rewarded video ad to the mediation layer's video contract, with this class
 * serving as the SDK's event, display and video listener. load validates the app id, initialises
 * the SDK with stored consent and requests a VIDEO ad, passing this as the event listener. show
 * passes this as the display listener, and the SDK then calls the overridden callbacks at the end
 * of the class, each forwarding to the CustomEventVideoListener while it is still set. The videoAd
 * field is shared: onFailedToReceiveAd, onInvalidate and destroy clear it, and show acts only
 * while it is non-null and ready.
 */
package com.galtalin.startapp.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;
import com.galtalin.startapp.internal.preferences.AdPreferencesConverter;

import java.util.Map;

/**
 * Implementing the three SDK listener interfaces lets load and show pass this instance, so every
 * SDK callback lands in the methods below.
 */
public final class CustomEventVideoStartApp extends CustomEventVideo implements VideoListener, AdDisplayListener, AdEventListener {

    private final String TAG = CustomEventVideoStartApp.class.getSimpleName();
    private CustomEventVideoListener listener;

    private String appId;
    private Context context;

    private static boolean gdprCountryStatus = false;
    private static boolean gdprAccepted = false;

    private StartAppAd videoAd;



    // Load method
    @Override
    @ProguardTarget
    public void load(
            Context context,
            CustomEventVideoListener customEventVideoListener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras,
            XmAdSettings adSettings) {

        this.context = context;
        this.listener = customEventVideoListener;

        // Ensure all required values have been provided
        if (serverExtras.containsKey("aNAppId")) {
            appId = serverExtras.get("aNAppId");

            gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(this.context);
            gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);


            // The context must be an Activity or the cast throws ClassCastException. Consent comes
            // from the stored GDPR acceptance flag, stamped with the current time.
            StartAppSDK.init((Activity) context, appId, false);
            StartAppSDK.setUserConsent(context, "EULA",
                    System.currentTimeMillis(), gdprAccepted);

            StartAppAd.disableSplash();

            videoAd = new StartAppAd(context);
            // Completion is delivered to onVideoCompleted on this instance.
            videoAd.setVideoListener(this);


            // Requests a VIDEO ad with preferences built from adSettings for that type;
            // onReceiveAd or onFailedToReceiveAd below receives the result.
            videoAd.loadAd(StartAppAd.AdMode.VIDEO, AdPreferencesConverter.createAdPreferences(adSettings, Ad.AdType.VIDEO), this);

        }
        else {
            if (listener != null) {
                listener.onVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
            }

        }
    }

    @Override
    public void show() {
        // Display the video ad if it has properly loaded
        if (videoAd != null && videoAd.isReady()) {
           // Display events arrive at adHidden, adDisplayed, adClicked and adNotDisplayed on this
           // instance.
           videoAd.showAd(this);
        } else {
            // No callback is made when the ad is not ready, so the caller has to wait for
            // onVideoAdLoaded and call show again.
            Log.d(TAG, "Tried to show a StartApp video ad before it finished loading. Please try again.");
        }
    }

    @Override
    public void onInvalidate() {
        // Detaching the video listener keeps a late completion from reaching this adapter;
        // listener is nulled so the remaining callbacks do nothing.
        if(videoAd!=null) {
                videoAd.setVideoListener(null);
                videoAd = null;
        }
        listener = null;
    }

    // Methods that allow us to destroy, pause and resume the ad as necessary.

    @Override
    public void pause(Context context) {
       Log.e(TAG, "StartApp video ad does not provide pause method.");
    }

    @Override
    public void resume(Context context) {
        Log.e(TAG, "StartApp video ad does not provide resume method.");
    }

    @Override
    public void destroy(Context context) {
        //destroy and Nullify
        if (videoAd != null) {
            videoAd = null;
        }
    }

    @Override
    public void onReceiveAd(Ad ad) {
        Log.d(TAG, "onReceiveAd()");
        if (listener != null) {
            listener.onVideoAdLoaded(TAG);
        }
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        Log.e(TAG, "onFailedToReceiveAd()");
        // With the ad cleared, a later show only logs and makes no callback.
        videoAd = null;
        if (listener != null) {
            listener.onVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onVideoCompleted() {
        Log.d(TAG, "StartApp video ad completed successfully.");
        if (listener != null) {
            // Completion is reported with the tag alone, with no reward argument.
            listener.onVideoAdComplete(TAG);
        }
    }

    @Override
    public void adHidden(Ad ad) {
        Log.d(TAG, "StartApp video ad hidden.");
        if (listener != null) {
            listener.onVideoAdClosed(TAG);
        }
    }

    @Override
    public void adDisplayed(Ad ad) {
        Log.d(TAG, "StartApp video ad displayed.");
        if (listener != null) {
            listener.onVideoAdOpened(TAG);
        }
    }

    @Override
    public void adClicked(Ad ad) {
        Log.d(TAG, "StartApp video ad clicked.");
        if (listener != null) {
            listener.onVideoAdClicked(TAG);
        }
    }

    @Override
    public void adNotDisplayed(Ad ad) {
        Log.d(TAG, "StartApp video ad failed to display.");
        if (listener != null) {
            // A display failure is reported as a play failure with NETWORK_NO_FILL.
            listener.onVideoAdFailedToPlay(TAG, XmErrorCode.NETWORK_NO_FILL);
        }
    }


}
