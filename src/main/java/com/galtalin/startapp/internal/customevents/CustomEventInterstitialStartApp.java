/*
 * Wraps a StartApp full-page interstitial in two steps. loadInterstitial validates the app id,
 * initialises the SDK with stored consent and requests an ad through a StartAppAd;
 * showInterstitial later displays it. Load results and display events reach the
 * CustomEventInterstitialListener through anonymous SDK listeners, and each call is guarded by a
 * null check so callbacks after onInvalidate are dropped. The interstitialAd field links the two
 * steps: a failed load or onInvalidate clears it, and showInterstitial acts only while it is
 * non-null and the SDK reports it ready.
 */
package com.galtalin.startapp.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.startapp.internal.preferences.AdPreferencesConverter;

import java.util.Map;

public class CustomEventInterstitialStartApp extends CustomEventInterstitial {
    private final static String TAG = CustomEventInterstitialStartApp.class.getSimpleName();

    /**
     * Prefix added to the load and lifecycle log messages; the display callbacks log without it.
     */
    private final static String logPrefix = TAG + " :: ";
    private static boolean gdprCountryStatus = false;
    private static boolean gdprAccepted = false;

    private CustomEventInterstitialListener listener;
    private StartAppAd interstitialAd;

    private Context context;
    private String appId;

    @Override
    @ProguardTarget
    public void loadInterstitial(Context context,
                                 CustomEventInterstitialListener customEventInterstitialListener,
                                 Map<String, Object> localExtras,
                                 Map<String, String> serverExtras,
                                 XmAdSettings adSettings) {

        Log.d(TAG, logPrefix + "loadInterstitial()");

        this.context = context;
        this.listener = customEventInterstitialListener;

        // Ensure all required values have been provided
        if (serverExtras.get("aNAppId") != null && !serverExtras.get("aNAppId").isEmpty()) {
            this.appId = serverExtras.get("aNAppId");

            gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(this.context);
            gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);


            // The context must be an Activity or the cast throws ClassCastException. Consent comes
            // from the stored GDPR acceptance flag, stamped with the current time.
            StartAppSDK.init((Activity) context, appId, false);
            StartAppSDK.setUserConsent(context, "EULA",
                    System.currentTimeMillis(), gdprAccepted);

            StartAppAd.disableSplash();
            interstitialAd= new StartAppAd(context);
            // Turns off the SDK's automatic interstitials and leaves display to showInterstitial.
            StartAppAd.disableAutoInterstitial();

            AdEventListener adEventListener = new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    Log.d(TAG, logPrefix + "onReceiveAd()");
                    if (listener != null) {
                        listener.onInterstitialLoaded(TAG);
                    }
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    Log.e(TAG, logPrefix + "onFailedToReceiveAd()");
                    // With the ad cleared, a later showInterstitial only logs an error and does
                    // not attempt display.
                    interstitialAd = null;
                    if (listener != null) {
                        listener.onInterstitialFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
                    }
                }
            };

            // Requests a FULLPAGE ad with preferences built from adSettings for the INTERSTITIAL
            // type; the result arrives through adEventListener.
            this.interstitialAd.loadAd(StartAppAd.AdMode.FULLPAGE, AdPreferencesConverter.createAdPreferences(adSettings, Ad.AdType.INTERSTITIAL), adEventListener);

        } else {
            Log.e(TAG, logPrefix + "loadInterstitial() - invalid extra");
            if (this.listener != null) {
                // The failure is reported with the same NETWORK_NO_FILL code as a real no-fill.
                this.listener.onInterstitialFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    // Cleanup when the adapter is destroyed.
    @Override
    public void onInvalidate() {

        Log.d(TAG, logPrefix + "onInvalidate");

        // Only the reference is dropped; no call is made on the ad itself.
        if (interstitialAd != null) {

            interstitialAd = null;

        } else {
            Log.d(TAG, logPrefix + "StartApp mInterstitial is null");
        }
        listener = null;
    }

    @Override
    public void showInterstitial() {
        Log.d(TAG, logPrefix + "showInterstitial()");
        // Showing needs both a completed load and isReady. Otherwise only an error is logged and
        // the listener gets no callback, so the caller is never told the show did not happen.
        if (interstitialAd != null && interstitialAd.isReady()) {

            AdDisplayListener adDisplayListener = new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    Log.d(TAG, "StartApp interstitial ad hidden.");
                    if (listener != null) {
                        listener.onInterstitialDismissed(TAG);
                    }
                }

                @Override
                public void adDisplayed(Ad ad) {
                    Log.d(TAG, "StartApp interstitial ad displayed.");
                    if (listener != null) {
                        listener.onInterstitialShown(TAG);
                    }
                }

                @Override
                public void adClicked(Ad ad) {
                    Log.d(TAG, "StartApp interstitial ad clicked.");
                    if (listener != null) {
                        listener.onInterstitialClicked(TAG);
                    }
                }

                @Override
                public void adNotDisplayed(Ad ad) {
                    // A display failure is only logged; the listener is not notified.
                    Log.d(TAG, "StartApp interstitial ad failed to display.");
                }
            };

            interstitialAd.showAd(adDisplayListener);

        } else {
            Log.e(TAG, logPrefix + "StartApp mInterstitial is null");
        }
    }
}
