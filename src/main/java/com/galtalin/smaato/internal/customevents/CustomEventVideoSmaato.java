package com.galtalin.smaato.internal.customevents;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.Video;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;
import com.galtalin.smaato.internal.preferences.AdPreferencesConverter;

import java.util.Map;

/**
 * This is the custom event class for Smaato third-party video ads. Adding this class and its configuration to your GaltaLin
 * account will allow you monetize with Smaato. This class is implemented with Smaato's SDK.
 */

public final class CustomEventVideoSmaato extends CustomEventVideo {

    /**
     * log tag for Smaato
     */
    private final String tag = CustomEventVideoSmaato.class.getSimpleName();

    /**
     * reference to Video object of Smaato
     */
    private Video video;

    /**
     * reference to CustomEventVideoListener object
     */
    private CustomEventVideoListener listener;

    /**
     * Kept as fields but read only in load.
     */
    private long publisherId;
    private long adspaceId;

    @Override
    @ProguardTarget
    public final void load(Context context, CustomEventVideoListener customEventVideoListener, Map<String, Object> localExtrasMap, Map<String, String> serverExtrasMap, XmAdSettings adSettings) {

        this.listener = customEventVideoListener;

        // Same rule as the rewarded event, with "video_adspace_id" as the adspace key. Both ids
        // must be non-empty and digits only, or the load fails with NETWORK_NO_FILL.
        boolean isServerExtrasValid = !TextUtils.isEmpty(serverExtrasMap.get("video_adspace_id")) && TextUtils.isDigitsOnly(serverExtrasMap.get("video_adspace_id")) && !TextUtils.isEmpty(serverExtrasMap.get("aNAppId")) && TextUtils.isDigitsOnly(serverExtrasMap.get("aNAppId"));

        // Check if extras are present.
        if (isServerExtrasValid) {
            publisherId = Long.parseLong(serverExtrasMap.get("aNAppId"));
            adspaceId = Long.parseLong(serverExtrasMap.get("video_adspace_id"));

            SharedPrefUtil.saveSmaatoGdprValues(context);

            // Create Video ad object.
            video = new Video(context);
            video.getAdSettings().setPublisherId(publisherId);
            video.getAdSettings().setAdspaceId(adspaceId);
            // Auto close is turned off for this ad. The close is reported only through
            // onWillClose.
            video.disableAutoClose(true);
            
            // Listen to ad events.
            video.setVastAdListener(new VASTAdListener() {

                @Override
                public void onReadyToShow() {

                    Log.d(tag, "Smaato video ad loaded successfully.");

                    if (listener != null) {
                        listener.onVideoAdLoaded(tag);
                    }
                }

                @Override
                public void onWillShow() {

                    Log.d(tag, "Smaato video ad opened successfully.");

                    if (listener != null) {
                        listener.onVideoAdOpened(tag);
                        // This listener has no separate start event. Opening and starting are
                        // reported together, opened first.
                        listener.onVideoAdStartedPlaying(tag);
                    }
                }

                @Override
                public void onWillClose() {

                    Log.d(tag, "Smaato video ad closed successfully.");

                    if (listener != null) {
                        // This listener has no completion callback either. Completion is reported
                        // at close, always just before closed, and carries no reward.
                        listener.onVideoAdComplete(tag);
                        listener.onVideoAdClosed(tag);
                    }
                }

                @Override
                public void onWillOpenLandingPage() {

                    Log.d(tag, "Smaato video ad left application successfully.");

                    if (listener != null) {
                        // Opening the landing page counts as a click.
                        listener.onVideoAdClicked(tag);
                    }
                }

                @Override
                public void onFailedToLoadAd() {

                    Log.e(tag, "Smaato video ad failed to load.");

                    if (listener != null) {
                        listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
                    }
                }
            });

            // Targeting from adSettings is applied after the listener is set and before the
            // request starts, so it is in place for this load.
            video.setUserSettings(new AdPreferencesConverter().createUserSettings(adSettings));

            // If Smaato SDK classes are missing at runtime, report a failed load
            // instead of crashing.

            try {
                // Start loading video ad programmatically.
                video.asyncLoadNewBanner();
            } catch (NoClassDefFoundError error) {
                if (listener != null) {
                    listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } else {
            if (listener != null) {
                listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    /**
     * Release the resources and events for video ad.
     *
     * @param context, the context of this event ad.
     */

    @Override
    public final void destroy(Context context) {
        // Destroy the Smaato object, then drop the references.
        if (video != null) {
            video.destroy();
        }
        video = null;
        listener = null;
    }

    /**
     * Show third-party video ad if one is already cached.
     */

    @Override
    public final void show() {
        // Check if current ad can be shown.
        if (video != null && video.isVideoPlayable()) {
            // Show the ad.
            video.show();
        } else {
            // The listener hears that the ad failed to play. This event logs at error level where
            // the rewarded event logs a warning.
            Log.e(tag, "Tried to show a Smaato video ad before it finished loading. Please try again.");
            if (listener != null) {
                listener.onVideoAdFailedToPlay(tag, XmErrorCode.NETWORK_INVALID_STATE);
            }
        }
    }

    /**
     * Invoked when this event gets invalidated; releases the ad and the listener.
     */

    @Override
    public final void onInvalidate() {
        // If video ad is still present, destroy it.
        if (video != null) {
            video.destroy();
        }
        listener = null;
    }

    @Override
    public final void pause(Context context) {
        // Smaato doesn't have pausing methods, so this only logs.
        Log.d(tag, "Smaato video ad does not provide pause method.");
    }

    @Override
    public final void resume(Context context) {
        // Smaato doesn't have resuming methods, so this only logs.
        Log.d(tag, "Smaato video ad does not provide resume method.");
    }
}
