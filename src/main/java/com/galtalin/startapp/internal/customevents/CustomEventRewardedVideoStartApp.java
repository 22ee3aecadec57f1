/*
 * Adapts a StartApp rewarded video to the mediation layer's rewarded-video contract. load
 * validates the app id, initialises the SDK with stored consent, creates a StartAppAd with a
 * completion listener and requests a REWARDED_VIDEO ad whose result goes to the
 * CustomEventRewardedVideoListener. show then displays it, mapping hidden, displayed, clicked and
 * not-displayed to closed, opened, clicked and failed-to-play. The rewardedAd field is shared by
 * these steps: a load failure, onInvalidate or destroy clears it, after which show only logs.
 * pause and resume only log an error.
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
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.startapp.internal.preferences.AdPreferencesConverter;

import java.util.Map;

public final class CustomEventRewardedVideoStartApp extends
        CustomEventRewardedVideo {

    private final String TAG = CustomEventRewardedVideoStartApp.class.getSimpleName();
    private  CustomEventRewardedVideoListener listener;
    private static boolean gdprCountryStatus = false;
    private static boolean gdprAccepted = false;
    private StartAppAd rewardedAd;
    private Context context;
    private String appId;

    // Load method
    @Override
    @ProguardTarget
    public void load(
            Context context,
            CustomEventRewardedVideoListener rewardedVideoListener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras,
            XmAdSettings adSettings) {

        this.context = context;
        this.listener = rewardedVideoListener;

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

            rewardedAd = new StartAppAd(context);
            // Completion is reported with a null second argument, so no reward details reach the
            // listener.
            rewardedAd.setVideoListener(new VideoListener() {
                @Override
                public void onVideoCompleted() {
                    Log.d(TAG, "StartApp rewarded video ad completed successfully.");
                    if (listener != null) {
                        listener.onRwdVideoAdComplete(TAG, null);
                    }
                }
            });
            AdEventListener eventListener = new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    Log.d(TAG, "onReceiveAd()");
                    if (listener != null) {
                        listener.onRwdVideoAdLoaded(TAG);
                    }
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    Log.e(TAG, "onFailedToReceiveAd()");
                    // With the ad cleared, a later show only logs and makes no callback.
                    rewardedAd = null;
                    if (listener != null) {
                        listener.onRwdVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
                    }
                }
            };

            // Requests a REWARDED_VIDEO ad with preferences built from adSettings for that type;
            // the result arrives through eventListener.
            rewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, AdPreferencesConverter.createAdPreferences(adSettings, Ad.AdType.REWARDED_VIDEO), eventListener);


        } else {
            // A missing key is reported as NETWORK_NO_FILL without logging.
            if (listener != null) {
                listener.onRwdVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public void onInvalidate() {
        // Detaches the video listener so a completion reported after invalidation no longer
        // reaches this adapter; listener is nulled too, so the guarded callbacks do nothing.
        if(rewardedAd!=null) {
            rewardedAd.setVideoListener(null);
            rewardedAd = null;
        }
        listener = null;
    }

    @Override
    public void show() {
        // Display the rewarded video ad if it has properly loaded
        if (rewardedAd != null && rewardedAd.isReady()) {
            // Here a display failure is passed to the listener as a play failure with
            // NETWORK_NO_FILL.
            AdDisplayListener adDisplayListener = new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    Log.d(TAG, "StartApp rewarded video ad hidden.");
                    if (listener != null) {
                        listener.onRwdVideoAdClosed(TAG);
                    }
                }

                @Override
                public void adDisplayed(Ad ad) {
                    Log.d(TAG, "StartApp rewarded video ad displayed.");
                    if (listener != null) {
                        listener.onRwdVideoAdOpened(TAG);
                    }
                }

                @Override
                public void adClicked(Ad ad) {
                    Log.d(TAG, "StartApp rewarded video ad clicked.");
                    if (listener != null) {
                        listener.onRwdVideoAdClicked(TAG);
                    }
                }

                @Override
                public void adNotDisplayed(Ad ad) {
                    Log.d(TAG, "StartApp rewarded video ad failed to display.");
                    if (listener != null) {
                        listener.onRwdVideoAdFailedToPlay(TAG, XmErrorCode.NETWORK_NO_FILL);
                    }
                }
            };

            rewardedAd.showAd(adDisplayListener);
        } else {
            // No callback is made when the ad is not ready, so the caller has to wait for
            // onRwdVideoAdLoaded and call show again.
            Log.d(TAG, "Tried to show a StartApp rewarded video ad before it finished loading. Please try again.");
        }
    }

    // Methods that allow us to destroy, pause and resume the ad as necessary.

    @Override
    public void pause(Context context) {
        Log.e(TAG, "StartApp rewarded video ad does not provide pause method.");
    }

    @Override
    public void resume(Context context) {
        Log.e(TAG, "StartApp rewarded video ad does not provide resume method.");
    }


    @Override
    public void destroy(Context context) {
        //destroy and Nullify
        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }
}
