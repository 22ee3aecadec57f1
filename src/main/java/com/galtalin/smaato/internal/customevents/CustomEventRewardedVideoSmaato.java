package com.galtalin.smaato.internal.customevents;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.smaato.soma.video.RewardedVideo;
import com.smaato.soma.video.RewardedVideoListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.Map;

/**
 * This is the custom event class for Smaato third-party rewarded video ads. Adding this class and its configuration to your GaltaLin
 * account will allow you monetize with Smaato. This class is implemented with Smaato's SDK.
 */

public final class CustomEventRewardedVideoSmaato extends CustomEventRewardedVideo {

    /**
     * log tag for Smaato
     */
    private final String tag = CustomEventRewardedVideoSmaato.class.getSimpleName();
    /**
     * reference to RewardedVideo object of Smaato
     */
    private RewardedVideo rewardedVideo;
    /**
     * reference to CustomEventRewardedVideoListener object
     */
    private CustomEventRewardedVideoListener listener;

    /**
     * Load third-party rewarded video ad with the given parameters.
     *
     * @param context, the context to hold before event is destroyed.
     * @param customEventRewardedVideoListener, CustomEventRewardedVideoListener object, callbacks are given to this object.
     * @param localExtrasMap, Map object that contains network and custom event specific objects to pass.
     * @param serverExtrasMap, Map object that contains arbitrary strings to pass to third-party SDK (for ex. placement ids)
     * @param adSettings, XmAdSettings object that is used to setup third-party SDK.
     */

    @Override
    @ProguardTarget
    public final void load(Context context, CustomEventRewardedVideoListener customEventRewardedVideoListener, Map<String, Object> localExtrasMap, Map<String, String> serverExtrasMap, XmAdSettings adSettings) {
        // Stored before validation so the invalid-extras branch can report its failure to this
        // listener.
        this.listener = customEventRewardedVideoListener;

        // Both the adspace id and the publisher id ("aNAppId") must be non-empty and made of digits
        // only. Otherwise no Smaato object is created and the load fails with NETWORK_NO_FILL.
        boolean isServerExtrasValid = !TextUtils.isEmpty(serverExtrasMap.get("rewarded_video_adspace_id")) && TextUtils.isDigitsOnly(serverExtrasMap.get("rewarded_video_adspace_id")) && !TextUtils.isEmpty(serverExtrasMap.get("aNAppId")) && TextUtils.isDigitsOnly(serverExtrasMap.get("aNAppId"));
        
        // Check if extras are present.
        if (isServerExtrasValid) {
            // Digits-only input has no sign, so both ids parse to non-negative values.
            long publisherId = Long.parseLong(serverExtrasMap.get("aNAppId"));
            long adspaceId = Long.parseLong(serverExtrasMap.get("rewarded_video_adspace_id"));
            // GDPR values are saved on every load, before the Smaato object is created and its
            // request is started.
            SharedPrefUtil.saveSmaatoGdprValues(context);
            // Create RewardedVideo object.
            rewardedVideo = new RewardedVideo(context);
            rewardedVideo.getAdSettings().setPublisherId(publisherId);
            rewardedVideo.getAdSettings().setAdspaceId(adspaceId);
            // Auto close is turned off for this ad. The close is then reported only through
            // onWillClose.
            rewardedVideo.disableAutoClose(true);
            
            // Listen to ad events.
            rewardedVideo.setRewardedVideoListener(new RewardedVideoListener() {
                // The completion callback carries no reward data. Every completed video therefore
                // grants this fixed reward: type "dummy_reward", amount 1.
                static final String dummy_reward_type = "dummy_reward";
                static final int dummy_reward_amount = 1;

                @Override
                public void onReadyToShow() {

                    Log.d(tag, "Smaato Rewarded video ad loaded successfully.");

                    // Callbacks may arrive after destroy or onInvalidate has cleared the listener,
                    // so each one checks for null first.
                    if (listener != null) {
                        listener.onRwdVideoAdLoaded(tag);
                    }
                }

                // Quartile progress is not forwarded. The listener hears only the start and the
                // completion.
                @Override
                public void onFirstQuartileCompleted() {
                }

                @Override
                public void onSecondQuartileCompleted() {
                }

                @Override
                public void onThirdQuartileCompleted() {
                }

                @Override
                public void onRewardedVideoStarted() {

                    Log.d(tag, "Smaato Rewarded video ad started successfully.");

                    if (listener != null) {
                        listener.onRwdVideoAdStartedPlaying(tag);
                    }
                }

                @Override
                public void onWillShow() {

                    Log.d(tag, "Smaato Rewarded video ad opened successfully.");

                    if (listener != null) {
                        listener.onRwdVideoAdOpened(tag);
                    }
                }

                @Override
                public void onWillClose() {

                    Log.d(tag, "Smaato Rewarded video ad closed successfully.");

                    if (listener != null) {
                        listener.onRwdVideoAdClosed(tag);
                    }
                }

                @Override
                public void onWillOpenLandingPage() {

                    Log.d(tag, "Smaato Rewarded video ad left application successfully.");

                    // Opening the landing page is reported as a click.
                    if (listener != null) {
                        listener.onRwdVideoAdClicked(tag);
                    }
                }

                @Override
                public void onFailedToLoadAd() {
                    Log.e(tag, "Smaato Rewarded video ad failed.");

                    if (listener != null) {
                        // No failure reason is passed on. Every load failure maps to
                        // NETWORK_NO_FILL.
                        listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                    Log.d(tag, "Smaato Rewarded video ad  successfully.");

                    if (listener != null) {
                        XmRewardItem rewardItem = new XmRewardItem(dummy_reward_type, dummy_reward_amount);
                        listener.onRwdVideoAdComplete(tag, rewardItem);
                    }
                }
            });

            // Start loading rewarded video.
            // If Smaato SDK classes are missing at runtime, report a failed load
            // instead of crashing.

            try {
                // The call only starts the request. Success or failure arrives later through
                // onReadyToShow or onFailedToLoadAd.
                rewardedVideo.asyncLoadNewBanner();
            } catch (NoClassDefFoundError error) {
                if (listener != null) {
                    listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } else {
            // Missing or non-numeric ids report the same error code as a network no-fill.
            if (listener != null) {
                listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    /**
     * Release the resources and events for rewarded video ad.
     *
     * @param context, the context of this event ad.
     */

    @Override
    public final void destroy(Context context) {
        // Destroy the Smaato object, then drop the references.
        if (rewardedVideo != null) {
            rewardedVideo.destroy();
        }
        rewardedVideo = null;
        listener = null;
    }

    /**
     * Show third-party rewarded video ad if one is already cached.
     */

    @Override
    public final void show() {
        // Check if current ad can be shown.
        if (rewardedVideo != null && rewardedVideo.isVideoPlayable()) {
            // Show the ad.
            rewardedVideo.show();
        } else {
            // The listener hears that the ad failed to play.
            Log.w(tag, "Tried to show a Smaato Rewarded video ad before it finished loading. Please try again.");
            if (listener != null) {
                listener.onRwdVideoAdFailedToPlay(tag, XmErrorCode.NETWORK_INVALID_STATE);
            }
        }
    }

    /**
     * Invoked when this event gets invalidated; releases the ad and the listener.
     */

    @Override
    public final void onInvalidate() {
        // If rewarded video ad is still present, destroy it.
        if (rewardedVideo != null) {
            rewardedVideo.destroy();
        }
        listener = null;
    }

    @Override
    public final void pause(Context context) {
        // Smaato doesn't have pausing methods, so this only logs.
        Log.d(tag, "Smaato Rewarded video ad does not provide pause method.");
    }

    @Override
    public final void resume(Context context) {
        // Smaato doesn't have resuming methods, so this only logs.
        Log.d(tag, "Smaato Rewarded video ad does not provide resume method.");
    }
}
