/*
 * Lets interstitial networks run through the video adapter by translating between the two
 * contracts. customEventClassName maps a network name to its interstitial class, and
 * createCustomEvent loads that class by reflection and wraps it in InterstitialEvent. The wrapper
 * forwards load, show and invalidate to the interstitial and turns each interstitial callback into
 * the matching video callback.
 */
package com.galtalin.base.ads.internal.interstitial;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.common.response.AdNetwork;
import com.galtalin.base.ads.internal.common.response.AdTrackers;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.video.CustomEventVideo;
import com.galtalin.base.ads.internal.video.VideoAdapter;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * 
 * Interstitial ad adapter class: runs the waterfall, time-outs and trackers of VideoAdapter over the
 * networks' interstitial custom events, and hands its listener the same events.
 * @hide
 */
public class InterstitialAdapter extends VideoAdapter {

    public InterstitialAdapter(@NonNull Context context, @NonNull List<AdNetwork> networks, @NonNull AdTrackers trackers, @NonNull XmAdSettings adSettings, VideoAdListener listener) {
        super(context, networks, trackers, adSettings, listener);
    }

    /**
     * Apps call this by name; showing goes through the inherited showVideo path.
     */
    @ProguardTarget
    public void showInterstitial() {
        showVideo();
    }

    @Override
    protected String customEventClassName(String networkName) {
        // Lower-casing lets the server send any case, so "AdMob" and "ADMOB" both match "admob";
        // an unknown name returns null.
        switch (networkName.toLowerCase()) {
            case "admob":
                return "com.galtalin.admob.internal.customevents.CustomEventInterstitialAdmob";
            case "applovin":
                return "com.galtalin.applovin.internal.customevents.CustomEventInterstitialAppLovin";
            case "chartboost":
                return "com.galtalin.chartboost.internal.customevents.CustomEventInterstitialChartboost";
            case "facebook":
                return "com.galtalin.facebook.internal.customevents.CustomEventInterstitialFacebook";
            // The server's key here is ironsrc, while the package is ironsource.
            case "ironsrc":
                return "com.galtalin.ironsource.internal.customevents.CustomEventInterstitialIronSource";
            case "mopub":
                // Unlike the others, this class sits in the base package rather than in a separate
                // network module.
                return "com.galtalin.base.ads.internal.adnetworks.mopub.CustomEventInterstitialMopub";
            case "startapp":
                return "com.galtalin.startapp.internal.customevents.CustomEventInterstitialStartApp";
            case "inmobi":
                return "com.galtalin.inmobi.internal.customevents.CustomEventInterstitialInMobi";
            case "tappx":
                return "com.galtalin.tappx.internal.customevents.CustomEventInterstitialTappx";
            default:
                return null;
        }
    }

    @Override
    protected CustomEventVideo createCustomEvent(String className) throws Exception {
        Constructor<? extends CustomEventInterstitial> constructor = Class.forName(className)
                .asSubclass(CustomEventInterstitial.class).getDeclaredConstructor();
        constructor.setAccessible(true);
        return new InterstitialEvent(constructor.newInstance());
    }

    /**
     * Values of the state field; an interstitial on screen is SHOWN.
     */
    public @interface State {

        /**
         * Equal to VideoState.PLAYING, so the inherited state field needs no separate interstitial
         * value.
         */
        int SHOWN = VideoState.PLAYING;
    }

    /**
     * One network's interstitial as the adapter drives it: each interstitial event is handed on as
     * the video event of the same moment (shown as opened, dismissed as closed).
     */
    private static final class InterstitialEvent extends CustomEventVideo
            implements CustomEventInterstitial.CustomEventInterstitialListener {

        private final CustomEventInterstitial interstitial;

        /**
         * Set in load and used by every callback, so the interstitial must not report events
         * before load has been called.
         */
        private CustomEventVideoListener listener;

        InterstitialEvent(CustomEventInterstitial interstitial) {
            this.interstitial = interstitial;
        }

        @Override
        protected void load(Context context, CustomEventVideoListener listener, Map<String, Object> localExtras,
                            Map<String, String> serverExtras, XmAdSettings adSettings) {
            // Stored before loadInterstitial runs, since an implementation may call back
            // synchronously from inside it.
            this.listener = listener;
            interstitial.loadInterstitial(context, this, localExtras, serverExtras, adSettings);
        }

        @Override
        protected void show() {
            interstitial.showInterstitial();
        }

        @Override
        protected void onInvalidate() {
            interstitial.onInvalidate();
        }

        /**
         * destroy, pause and resume do nothing because CustomEventInterstitial offers no such
         * methods.
         */
        @Override
        protected void destroy(Context context) {
        }

        @Override
        protected void pause(Context context) {
        }

        @Override
        protected void resume(Context context) {
        }

        @Override
        public void onInterstitialLoaded(String adUnitId) {
            listener.onVideoAdLoaded(adUnitId);
        }

        @Override
        public void onInterstitialFailedToLoad(String adUnitId, XmErrorCode code) {
            listener.onVideoAdFailedToLoad(adUnitId, code);
        }

        @Override
        public void onInterstitialShown(String adUnitId) {
            // Only these six interstitial events reach the video listener; this wrapper never
            // sends the listener's other video events.
            listener.onVideoAdOpened(adUnitId);
        }

        @Override
        public void onInterstitialClicked(String adUnitId) {
            listener.onVideoAdClicked(adUnitId);
        }

        @Override
        public void onInterstitialDismissed(String adUnitId) {
            listener.onVideoAdClosed(adUnitId);
        }

        @Override
        public void onInterstitialLeaveApplication(String adUnitId) {
            listener.onVideoAdLeftApplication(adUnitId);
        }
    }
}
