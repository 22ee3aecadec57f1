/*
 * Defines what every network's interstitial implements: load with a context, extras and settings,
 * then show and invalidate, with outcomes reported back through the listener below.
 */
package com.galtalin.base.ads.internal.interstitial;

import android.content.Context;

import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;

import java.util.Map;

/**
 * One network's interstitial, created by name by InterstitialAdapter and driven through these methods.
 */
public abstract class CustomEventInterstitial {

    public abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras,
                                          Map<String, String> serverExtras, XmAdSettings adSettings);

    public abstract void showInterstitial();

    public abstract void onInvalidate();

    /**
     * The implementation calls these to report its load outcome and its on-screen events; each
     * event passes an ad unit id.
     */
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded(String adUnitId);

        void onInterstitialFailedToLoad(String adUnitId, XmErrorCode code);

        void onInterstitialShown(String adUnitId);

        void onInterstitialClicked(String adUnitId);

        void onInterstitialDismissed(String adUnitId);

        void onInterstitialLeaveApplication(String adUnitId);
    }
}
