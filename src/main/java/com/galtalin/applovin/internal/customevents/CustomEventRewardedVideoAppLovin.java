/*
 * Adapts the AppLovin incentivized interstitial to the host's rewarded-video contract. load checks
 * the app id, applies stored consent and preloads through adLoadListener; show later checks
 * readiness on the SDK object instead of on a stored ad. show passes four listeners to the SDK.
 * Display, click and playback events are relayed to the host listener, while rewardListener and
 * videoPlaybackListener share rewardParams, so a completion with a reward is reported only after a
 * verified, fully watched view. onInvalidate clears only the listener, so SDK callbacks that
 * follow it are dropped by the null checks.
 */
package com.galtalin.applovin.internal.customevents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.galtalin.applovin.internal.setup.AppLovinBootstrap;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.Map;

/**
 * INTERNAL USE ONLY
 */

public final class CustomEventRewardedVideoAppLovin extends
        CustomEventRewardedVideo {

    private final String tag = CustomEventRewardedVideoAppLovin.class
            .getSimpleName();
    /**
     * Set by load and cleared by onInvalidate; every SDK callback checks it for null before
     * relaying.
     */
    private CustomEventRewardedVideoListener listener;

    private String appId;
    private Context context;
    /**
     * Created only on a valid load; it stays null otherwise, which makes show do nothing.
     */
    private AppLovinIncentivizedInterstitial rewardedAd;

    /**
     * Static, so shared by all instances; each load overwrites both.
     */
    private static boolean gdprCountryStatus = false;
    private static boolean gdprAcceptedStatus = false;
    /**
     * Set by userRewardVerified and cleared by each show. videoPlaybackEnded grants a reward only
     * when this is non-null, so verification of this show must arrive before its playback ends.
     */
    private Map rewardParams = null;

    @Override
    public final void load(Context context,
                        @NonNull CustomEventRewardedVideoListener listener,
                        Map<String, Object> extraData, Map<String, String> serverExtras,
                        XmAdSettings adSettings) {

        this.context = context;
        this.listener = listener;

        gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(this.context);

        gdprAcceptedStatus = SharedPrefUtil
                .getWasGDPRAcceptedStatus(this.context);

        // A missing or empty id is reported as INVALID_DATA and no SDK object is created, so a
        // later show does nothing.
        boolean isValidAppID = serverExtras.containsKey("aNAppId")
                && !serverExtras.get("aNAppId").isEmpty();

        if (isValidAppID) {
            appId = serverExtras.get("aNAppId");
            AppLovinSdkSettings appLovinSdkSettings = new AppLovinSdkSettings();
            new AppLovinBootstrap();
            appLovinSdkSettings.setTestAdsEnabled(adSettings.isTesting());
            // Consent is applied before the SDK instance used for the rewarded ad is obtained.
            AppLovinPrivacySettings.setHasUserConsent(gdprAcceptedStatus,
                    context);
            rewardedAd = AppLovinIncentivizedInterstitial.create(AppLovinSdk
                            .getInstance(appId, appLovinSdkSettings, this.context));

            // adReceived does not store the ad; show relies on rewardedAd.isAdReadyToDisplay
            // instead.
            rewardedAd.preload(adLoadListener);
        } else {

            if (this.listener != null)
                this.listener.onRwdVideoAdFailedToLoad(tag,
                        XmErrorCode.INVALID_DATA);
        }
    }

    @Override
    public final void show() {

        // When no ad is ready, the call returns without notifying the listener.
        if (rewardedAd != null && rewardedAd.isAdReadyToDisplay()) {

            // Clearing here means a verification left from an earlier show cannot grant a reward
            // for this one.
            rewardParams = null;
            rewardedAd.show(context, rewardListener, videoPlaybackListener,
                    adDisplayListener, adClickListener);

        }
    }

    @Override
    public final void onInvalidate() {
        // Only the listener is released; rewardedAd and any preloaded ad stay in place, and every
        // relay below checks listener for null.
        listener = null;
    }

    @Override
    public final void destroy(Context context) {

        // The lifecycle hooks here only log; nothing is released or paused.
        Log.d(tag, "destroy: AppLovin Rewarded");
    }

    @Override
    public final void pause(Context context) {

        Log.d(tag, "pause: AppLovin Rewarded");
    }

    @Override
    public final void resume(Context context) {

        Log.d(tag, "resume: AppLovin Rewarded");
    }

    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {

            Log.d(tag, "AppLovin : Rewarded Video Ad Loaded");

            if (listener != null)
                listener.onRwdVideoAdLoaded(tag);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {

            Log.e(tag,
                    "AppLovin : Failed to Load rewarded video ad. ErrorCode = "
                            + errorCode);

            // 204 = no fill
            if (errorCode == 204)
                Log.e(tag, "AppLovin : Rewarded Video NO FILL");

            // All error codes map to NETWORK_NO_FILL; 204 just logs once more.
            if (listener != null)
                listener.onRwdVideoAdFailedToLoad(tag,
                        XmErrorCode.NETWORK_NO_FILL);

        }
    };

    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {

        @Override
        public void adClicked(AppLovinAd ad) {

            Log.d(tag, "AppLovin : Ad Clicked");

            if (listener != null) {
                listener.onRwdVideoAdClicked(tag);
                Log.d(tag, "AppLovin : Ad left application");
            }
        }
    };

    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {

        @Override
        public void adDisplayed(AppLovinAd ad) {

            if (listener != null) {
                // Opened and closed map one-to-one onto the SDK's display and hide events.
                listener.onRwdVideoAdOpened(tag);
            }
        }

        @Override
        public void adHidden(AppLovinAd ad) {

            if (listener != null) {
                listener.onRwdVideoAdClosed(tag);
            }
        }
    };

    private AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {

            if (listener != null)
                listener.onRwdVideoAdStartedPlaying(tag);
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad,
                                       double percentViewed,
                                       boolean fullyWatched) {

            Log.d(tag, "AppLovin videoPlaybackEnded - percentViewed:"
                    + percentViewed);

            XmRewardItem reward = null;

            // Both conditions are needed: a partial view or an unverified one gives no reward and
            // no completion callback, and percentViewed is only logged.
            if (fullyWatched && rewardParams != null) {

                try {

                    // Values come from the verification response map and are cast to String; a
                    // missing key, a non-String value or a non-numeric amount throws, and the
                    // completion callback is skipped.
                    String rewardCurrency = (String) rewardParams.get("currency");
                    String rewardAmount = (String) rewardParams.get("amount");
                    // The amount is parsed as a float and rounded to the nearest int, with halves
                    // rounding up: "2.5" gives 3, "10" gives 10, "0.4" gives 0.
                    int rewardValue = Math.round(Float.parseFloat(rewardAmount));
                    Log.d(tag, "AppLovin : Rewarded " + rewardCurrency
                            + " " + rewardAmount);

                    reward = new XmRewardItem(rewardCurrency, rewardValue);

                    // The reward reaches the host only here; no other path reports completion.
                    if (listener != null)
                        listener.onRwdVideoAdComplete(tag, reward);

                } catch (Exception err) {
                    reward = new XmRewardItem("", 0);
                }
            }
        }
    };

    /**
     * Only a verified reward changes state. Declined, over-quota, rejected and failed validations
     * are only logged and leave rewardParams cleared by show.
     */
    private AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userDeclinedToViewAd(final AppLovinAd ad) {

            Log.d(tag, "AppLovin : User declined to view ad");
        }

        @Override
        public void userOverQuota(final AppLovinAd ad, final Map response) {

            Log.d(tag,
                    "AppLovin Reward validation request exceeded quota with response: "
                            + response);
        }

        @Override
        public void userRewardRejected(final AppLovinAd ad, final Map response) {

            Log.d(tag,
                    "AppLovin : Reward validation request was rejected with response: "
                            + response);
        }

        @Override
        public void userRewardVerified(final AppLovinAd ad, final Map response) {
            // The raw response map is kept as is; videoPlaybackEnded later reads its currency and
            // amount entries.
            rewardParams = response;
        }

        @Override
        public void validationRequestFailed(final AppLovinAd ad,
                                            final int responseCode) {
            Log.d(tag, "validationRequestFailed: AppLovin Rewarded");
        }
    };
}
