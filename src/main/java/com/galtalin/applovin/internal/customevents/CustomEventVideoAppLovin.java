/*
 * Adapts the AppLovin interstitial dialog to the host's video-ad contract. load checks the app id
 * in serverExtras, applies stored consent, builds an SDK instance and a dialog with click, display
 * and playback listeners, and requests an interstitial-sized ad. adReceived keeps the ad in
 * loadedAd for show to render. Display and playback events are relayed as opened, closed, started
 * and complete, and every relay checks listener for null, so events after onInvalidate are
 * dropped. load must succeed before show; otherwise show reports NETWORK_INVALID_STATE through the
 * failed-to-load callback.
 */
package com.galtalin.applovin.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.galtalin.applovin.internal.setup.AppLovinBootstrap;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.Map;

/**
 * Custom Event Class for AppLovin Video Ads.
 *
 * @see com.galtalin.base.ads.internal.video.CustomEventVideo
 */

public final class CustomEventVideoAppLovin extends CustomEventVideo {

    private final String tag = CustomEventVideoAppLovin.class.getSimpleName();

    /**
     * Set by load and cleared by onInvalidate; each SDK callback checks it for null.
     */
    private CustomEventVideoListener listener;

    private Context context;
    private AppLovinAd loadedAd;
    private String appId;
    /**
     * Created only on a valid load, and loadedAd can only be set after that, so a non-null
     * loadedAd implies a dialog.
     */
    private AppLovinInterstitialAdDialog interstitialAdDialog;

    /**
     * Static, so shared by all instances; each load overwrites both.
     */
    private static boolean gdprCountryStatus = false;
    private static boolean gdprAcceptedStatus = false;

    @Override
    public final void load(Context context,
                        CustomEventVideoListener listener,
                        Map<String, Object> localExtras,
                        Map<String, String> serverExtras,
                        XmAdSettings adSettings) {

        this.context = context;
        this.listener = listener;

        gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(this.context);

        gdprAcceptedStatus = SharedPrefUtil
                .getWasGDPRAcceptedStatus(this.context);

        // containsKey is checked before get; a missing or empty id is reported as INVALID_DATA and
        // nothing is created.
        boolean isValidAppID = serverExtras.containsKey("aNAppId")
                && !serverExtras.get("aNAppId").isEmpty();

        if (isValidAppID) {
            appId = serverExtras.get("aNAppId");
            AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings();
            new AppLovinBootstrap();
            sdkSettings.setTestAdsEnabled(adSettings.isTesting());
            // Consent from the stored acceptance flag is applied before the SDK instance is
            // obtained.
            AppLovinPrivacySettings.setHasUserConsent(gdprAcceptedStatus,
                    context);
            AppLovinSdk sdk = AppLovinSdk.getInstance(appId, sdkSettings,
                    this.context);
            interstitialAdDialog = AppLovinInterstitialAd.create(sdk,
                    this.context);

            interstitialAdDialog.setAdClickListener(adClickListener);
            interstitialAdDialog.setAdDisplayListener(adDisplayListener);
            // Registered so the start and end of playback reach videoPlaybackListener; without it
            // no completion would ever be reported.
            interstitialAdDialog.setAdVideoPlaybackListener(videoPlaybackListener);

            // The result arrives later through adLoadListener; without an ad service, the failure
            // is reported immediately as NETWORK_NO_FILL.
            if (sdk.getAdService() != null)
                sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL,
                        adLoadListener);
            else {
                Log.e(tag,
                        "Applovin : applovin sdk service not ready");
                if (this.listener != null)
                    this.listener.onVideoAdFailedToLoad(tag,
                            XmErrorCode.NETWORK_NO_FILL);
            }

        } else {

            if (this.listener != null)
                this.listener.onVideoAdFailedToLoad(tag,
                        XmErrorCode.INVALID_DATA);
        }
    }

    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {

            Log.d(tag, "AppLovin : Video Ad Loaded of type = "
                    + ad.getType());

            // Stored before the host is notified, so a show called from onVideoAdLoaded can render
            // it.
            loadedAd = ad;

            if (listener != null)
                listener.onVideoAdLoaded(tag);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {

            Log.e(tag,
                    "AppLovin : Failed to load Video Ad. ErrorCode = "
                            + errorCode);

            // 204 = no fill
            if (errorCode == 204)
                Log.e(tag, "AppLovin Error - NO FILL");

            // Every error code maps to NETWORK_NO_FILL; 204 only adds a log line.
            if (listener != null)
                listener.onVideoAdFailedToLoad(tag,
                        XmErrorCode.NETWORK_NO_FILL);
        }
    };

    @Override
    public final void show() {

        Log.d(tag, "AppLovin : Show Ad");

        // Only loadedAd is tested, because the order of steps in load guarantees the dialog exists
        // when an ad is present.
        if (loadedAd != null)
            interstitialAdDialog.showAndRender(loadedAd);
        else {
            Log.e(tag, "AppLovin Ads Not ready. Please load again.");
            if (listener != null)
                listener.onVideoAdFailedToLoad(tag,
                        XmErrorCode.NETWORK_INVALID_STATE);
        }
    }

    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {

        @Override
        public void adClicked(AppLovinAd ad) {
            Log.d(tag, "AppLovin : Video Ad Clicked ");

            if (listener != null)
                listener.onVideoAdClicked(tag);
        }
    };

    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {

        @Override
        public void adDisplayed(AppLovinAd ad) {

            // Display and hide map to opened and closed; no state changes here.
            Log.d(tag, "AppLovin : Video Ad displayed");

            if (listener != null)
                listener.onVideoAdOpened(tag);
        }

        @Override
        public void adHidden(AppLovinAd ad) {

            Log.d(tag, "AppLovin : Video Ad Hidden");

            if (listener != null)
                listener.onVideoAdClosed(tag);
        }
    };

    private AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {

            Log.d(tag, "AppLovin : Video Ad start playing");

            // Start is relayed on every playback, including ones that end early.
            if (listener != null)
                listener.onVideoAdStartedPlaying(tag);
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad,
                                       double percentViewed,
                                       boolean fullyWatched) {

            Log.d(tag, "AppLovin : Video Ad finished playing");

            // A partially watched video ends without a completion callback; percentViewed is not
            // used.
            if (fullyWatched) {

                if (listener != null)
                    listener.onVideoAdComplete(tag);
            }

        }
    };

    @Override
    public final void onInvalidate() {

        // Clearing loadedAd forces a new load before the next show; a dialog already on screen is
        // not dismissed here.
        loadedAd = null;
        listener = null;
    }

    @Override
    public final void destroy(Context context) {

        // The lifecycle hooks only log.
        Log.d(tag, "destroy: Applovin AppLovin Fullscreen");
    }

    @Override
    public final void pause(Context context) {

        Log.d(tag, "pause: AppLovin Fullscreen");
    }

    @Override
    public final void resume(Context context) {

        Log.d(tag, "resume: AppLovin Fullscreen");
    }
}
