package com.galtalin.base.ads.internal.adnetworks.mopub;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;

import java.util.Map;
import java.util.Set;

/**
 * The CustomEventRewardedVideoMopub class is an RewardedVideo wrapper for receiving rewarded video interstitial
 * ads from Mopub.
 *   <ul>
 *     <li>Loads RWD ads based on activity and adUnitId</li>
 *     <li>Initializes with GDPR consent where applicable</li>
 *     <li>Handles Mopub RWD video ad events</li>
 *  </ul>
 */
public final class CustomEventRewardedVideoMopub extends CustomEventRewardedVideo {

    /**
     * The simple class name identifies this adapter in every listener callback and log line.
     */
    private final String tag = CustomEventRewardedVideoMopub.class.getSimpleName();

    /**  Listener used for notifying of events such as ad closures, video play start, etc */
    private CustomEventRewardedVideoListener listener;

    // Declared fields necessary for initializing Mopub rewarded video ads.
    private Context context;
    private Activity activity;
    private String adUnitId;
    /**
     * Static, so all instances share the consent flags, and each valid load overwrites what an
     * earlier one stored.
     */
    private static boolean gdprCountry = false;
    private static boolean gdprAccepted = false;

    /**
     * Constructor for creating Mopub rewarded video interstitial ads.
     */
    public CustomEventRewardedVideoMopub()
    {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void destroy(final Context context) {
        XMCELog.d(tag, "destroy");

        // Attempting to destroy Mopub ad.
        if (MoPubRewardedVideos.hasRewardedVideo(this.adUnitId)) {
            // MoPub is told to destroy only when a video for this ad unit is cached. The context
            // must be an Activity, or the cast throws ClassCastException.
            MoPub.onDestroy((Activity)context);
        } else {
            // Show debug message if attempting to destroy fails.
            XMCELog.d(tag, "Tried to destroy a Mopub rewarded video ad before it finished loading. " +
                    "Please try again.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void load(final Context context,
                              final CustomEventRewardedVideoListener videoListener,
                              final Map<String, Object> localExtras,
                              final Map<String, String> serverExtras,
                              final XmAdSettings adSettings) {
        XMCELog.d(tag, "load()");

        this.context = context;
        this.listener = videoListener;

        // Determine extras validity & initialize Mopub if valid.
        XMCELog.d(tag, "extrasAreValid");
        // The ad unit id must be present, non-null and non-empty. Otherwise the failure is
        // reported right away and MoPub is never touched.
        if(serverExtras.containsKey("rewarded_video_adunit_id")
                && serverExtras.get("rewarded_video_adunit_id") != null
                && !serverExtras.get("rewarded_video_adunit_id").isEmpty())
        {
            adUnitId = serverExtras.get("rewarded_video_adunit_id");
            // The caller's context must be an Activity, because MoPub initialization needs one.
            // Any other Context throws ClassCastException out of load.
            activity = (Activity)context;
            gdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
            gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

            // Initialize Mopub ad SDK and apply the stored GDPR consent.
            SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(adUnitId);
            // The SDK is initialized on every valid load, keyed by this ad unit id. Consent and the
            // load wait for initialization to finish.
            MoPub.initializeSdk(activity, configBuilder.build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    // Consent is applied after initialization. If no manager is returned, consent is left
                    // unchanged.
                    final PersonalInfoManager mgr = MoPub.getPersonalInformationManager();
                    if (mgr != null) {
                        // Only the stored acceptance flag decides here. Anything other than accepted
                        // revokes consent.
                        if (gdprAccepted) {
                            mgr.grantConsent();
                        } else {
                            mgr.revokeConsent();
                        }
                    }

                    // Initialize listener instance with RewardedVideoAdapterListener.
                    MoPubRewardedVideos.setRewardedVideoListener(new RewardedVideoAdapterListener());

                    // Load Mopub rewarded video ad.
                    try {
                        XMCELog.d(tag, "loadRewardedVideo Mopub");
                        // If MoPub classes are missing at runtime, NoClassDefFoundError is reported as a
                        // failed load instead of crashing the app.
                        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
                    } catch (NoClassDefFoundError e) {
                        XMCELog.e(tag, e.getMessage());
                        if (listener != null) {
                            // Every load failure is mapped to NETWORK_NO_FILL.
                            listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
                        }
                    }
                }
            });
        } else {
            // Notify interface of failed ad retrieval.
            if (listener != null) {
                listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onInvalidate() {
        XMCELog.d(tag, "onInvalidate");

        // Set Mopub rewarded video listener to null (Necessary for refreshing ads).
        MoPubRewardedVideos.setRewardedVideoListener(null);

        // Set listener to null (Necessary for refreshing ads).
        listener = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void pause(final Context context) {
        XMCELog.d(tag, "pause");
        // The context must be an Activity; the same applies to resume.
        MoPub.onPause((Activity)context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void resume(final Context context) {
        XMCELog.d(tag, "resume");
        MoPub.onResume((Activity)context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void show() {
        XMCELog.d(tag, "show()");

        // Checks if the rewarded video has loaded or not.
        if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            MoPubRewardedVideos.showRewardedVideo(adUnitId);
        }
    }

    /** Rewarded video ad listener used for receiving Mopub ad events. */
    private final class RewardedVideoAdapterListener implements MoPubRewardedVideoListener {

        /**
         * Mopub rewarded video ad event callback use for various events.
         *   <ul>
         *     <li>Videos rewarded successfully and sends back reward item</li>
         *     <li>Called when the video was tapped</li>
         *     <li>Called when video was dismissed</li>
         *     <li>Called when there is a problem playing the video</li>
         *     <li>Triggered after the video finished loading</li>
         *     <li>Notifies when reward video failed to load</li>
         *     <li>Notifies when rewarded video started playing</li>
         *  </ul>
         */

        /**
         * Called when the user completes a video successfully and is eligible for a reward.
         * @param adUnitIds The list of ad unit IDs that have been rewarded.
         * @param reward Reward data corresponding to the completed rewarded video.
         */
        @Override
        public final void onRewardedVideoCompleted(@NonNull final Set<String> adUnitIds,
                                                   @NonNull final MoPubReward reward) {
            XMCELog.d(tag, "Mopub rewarded video ad completed successfully.");
            // The MoPub reward's label and amount are carried into XmRewardItem unchanged.
            final XmRewardItem rewardItem = new XmRewardItem(reward.getLabel(), reward.getAmount());
            if (listener != null) {
                listener.onRwdVideoAdComplete(tag, rewardItem);
            }
        }

        /**
         * Called when the video was tapped.
         * @param adUnitId The id for the ad unit that was clicked.
         */
        @Override
        public final void onRewardedVideoClicked(@NonNull final String adUnitId) {
            XMCELog.d(tag, "Mopub rewarded video ad loaded successfully.");
            if (listener != null) {
                listener.onRwdVideoAdClicked(tag);
            }
        }

        /**
         * Called when the video was dismissed.
         * @param adUnitId The id for the ad unit that was closed.
         */
        @Override
        public final void onRewardedVideoClosed(@NonNull final String adUnitId) {
            XMCELog.d(tag, "Mopub rewarded video ad closed successfully.");
            if (listener != null) {
                listener.onRwdVideoAdClosed(tag);
            }
        }

        /**
         * Called when there is a problem playing the video.
         * @param adUnitId The id for the ad unit associated with the failed video.
         * @param errorCode The error code to apply to the failed experience.
         */
        @Override
        public final void onRewardedVideoPlaybackError(@NonNull final String adUnitId,
                                                       @NonNull final MoPubErrorCode errorCode) {
            XMCELog.d(tag, "Mopub rewarded video ad failed to display.");
            if (listener != null) {
                // The MoPub error code is discarded, and every playback error is reported as
                // NETWORK_NO_FILL.
                listener.onRwdVideoAdFailedToPlay(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        /**
         * Triggered after the video finished loading, the associated ad unit was cached,
         * and is therefore eligible for video playback.
         * @param adUnitId The id for the ad unit that can now be shown.
         */
        @Override
        public final void onRewardedVideoLoadSuccess(@NonNull final String adUnitId) {
            XMCELog.d(tag, "Mopub rewarded video ad loaded successfully.");
            if (listener != null) {
                listener.onRwdVideoAdLoaded(tag);
            }
        }

        /**
         * Triggered when the video fails to load.
         * @param adUnitId The id for the ad unit that failed to load.
         * @param errorCode The error code for the loading failure.
         */
        @Override
        public final void onRewardedVideoLoadFailure(@NonNull final String adUnitId,
                                                     @NonNull final MoPubErrorCode errorCode) {
            // The MoPub error code only reaches the log; the listener always receives
            // NETWORK_NO_FILL.
            XMCELog.d(tag, "Mopub rewarded video ad failed. " + errorCode.toString());
            if (listener != null) {
                listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        /**
         * Triggered after playback of the video started.
         * @param adUnitId The id for the ad unit associated with the newly started video.
         */
        @Override
        public final void onRewardedVideoStarted(@NonNull final String adUnitId) {
            XMCELog.d(tag, "Mopub rewarded video ad started successfully.");
            if (listener != null) {
                // MoPub has no separate "opened" event: the start is the impression.
                listener.onRwdVideoAdOpened(tag);
            }
            if (listener != null) {
                listener.onRwdVideoAdStartedPlaying(tag);
            }
        }

    }

}
