/*
 * Serves InMobi video ads through InMobiInterstitial and translates the SDK's events into the
 * layer's video callbacks. load validates the ids in serverParams and reads the GDPR flags from
 * shared preferences. It then initialises the SDK, creates the interstitial with keywords and
 * starts loading. The result comes back through VideoListener to the stored videoListener, and
 * show plays the ad only once it is ready. onInvalidate detaches the SDK listener and clears
 * videoListener; destroy, pause and resume do nothing.
 */
package com.galtalin.inmobi.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;
import com.galtalin.inmobi.internal.settings.AdSettingsHelper;

import java.util.Map;

/**
 *
 * The CustomEvent for InMobi video.
 *
 */

public final class CustomEventVideoInMobi extends CustomEventVideo {
    /**
     * Passed as the source name in every videoListener callback and used as the log tag.
     */
    private final String TAG = CustomEventVideoInMobi.class.getSimpleName();

    private InMobiInterstitial interstitial;

    private Context context;
    /**
     * Cleared by onInvalidate; every callback checks it for null before forwarding.
     */
    private CustomEventVideoListener videoListener;

    private String placementId;
    private String appId;

    /**
     * Static, so all instances share these flags and each load overwrites them; they are only used
     * to build the consent object.
     */
    private static boolean gdprCountryStatus = false;
    private static boolean gdprAccepted = false;

    @ProguardTarget
    @Override
    public final void load(
            final Context context,
            final CustomEventVideoListener listener,
            final Map<String, Object> localParams,
            final Map<String, String> serverParams,
            final XmAdSettings adSettings) {

        this.context = context;
        this.videoListener = listener;

        // Only key presence is checked; if either key is missing, the request fails immediately
        // with NETWORK_NO_FILL.
        boolean isValidRequest =
                serverParams.containsKey("video_placement_id") &&
                serverParams.containsKey("aNAppId");

        if (isValidRequest) {
            this.placementId = serverParams.get( "video_placement_id");
            this.appId = serverParams.get( "aNAppId");

            // The flags are read fresh on each load, so the latest consent saved in preferences is
            // used for this init.
            gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(context);
            gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(context);

            // Initialize Inmobi SDK
            InMobiSdk.init(context, appId, AdSettingsHelper.buildGdprConsent(gdprAccepted, gdprCountryStatus));

            // Create an instance of InMobiInterstitial with the ad listener
            this.interstitial = new InMobiInterstitial(
                    context, Long.valueOf( this.placementId), new VideoListener());

            // Set the listener to receive callbacks
            this.interstitial.setInterstitialAdListener( new VideoListener());

            // Set the keyword string for the InMobi interstitial
            this.interstitial.setKeywords( AdSettingsHelper.getKeywords(adSettings));

            try {
                this.interstitial.load();
            }
            catch (Exception ex) {
                // A synchronous exception from load() is reported as a no-fill.
                Log.e(TAG, "InMobi video load failed - " + ex.toString());
                if (this.videoListener != null) {
                    this.videoListener.onVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } else {
            if (listener != null) {
                listener.onVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void show() {
        // Show the ad
        if (this.interstitial.isReady()) {
            this.interstitial.show();
        } else {
            Log.e(TAG, "Tried to show a InMobi video ad before it finished loading. Please try again.");
        }
    }

    @Override
    public final void onInvalidate() {
        if (null != this.interstitial) {
            // Detaching the SDK listener stops further events, on top of videoListener being
            // cleared.
            this.interstitial.setInterstitialAdListener( null);
        }
        this.videoListener = null;
    }

    @Override
    public final void destroy(Context context) {
    }

    @Override
    public final void pause(Context context) {
    }

    @Override
    public final void resume(Context context) {
    }

    /**
     * Maps each interstitial event to the matching video callback, reading videoListener at event
     * time so that invalidation takes effect immediately.
     */
    private final class VideoListener implements InMobiInterstitial.InterstitialAdListener2 {
        @Override
        public void onAdLoadSucceeded( InMobiInterstitial inMobiInterstitial ) {
            Log.d( TAG, "InMobi video ad loaded successfully." );
            if ( videoListener != null ) {
                videoListener.onVideoAdLoaded( TAG );
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            Log.e( TAG, "InMobi video ad failed to load." + inMobiAdRequestStatus.getMessage());
            if ( videoListener != null ) {
                // All failure statuses collapse to NETWORK_NO_FILL; the status message is only
                // logged.
                videoListener.onVideoAdFailedToLoad( TAG, XmErrorCode.NETWORK_NO_FILL );
            }
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            Log.d(TAG, "InMobi video ad shown.");
            if (videoListener != null) {
                videoListener.onVideoAdOpened(TAG);
            }
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            Log.e(TAG, "InMobi video ad failed to display.");
            if (videoListener != null) {
                // Unlike the interstitial adapter, a display failure is forwarded, reported as a
                // play failure with NETWORK_NO_FILL.
                videoListener.onVideoAdFailedToPlay( TAG, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public final void onAdDismissed(InMobiInterstitial interstitial) {
            Log.d(TAG, "InMobi video ad dismissed.");
            if (videoListener != null) {
                videoListener.onVideoAdClosed(TAG);
            }
        }

        @Override
        public final void onUserLeftApplication(InMobiInterstitial interstitial) {
            Log.d(TAG, "InMobi video ad left application.");
            if (videoListener != null) {
                videoListener.onVideoAdLeftApplication(TAG);
            }
        }

        @Override
        public final void onAdInteraction(
                InMobiInterstitial interstitial, Map<Object, Object> params) {
            Log.d(TAG, "InMobi interstitial ad clicked.");
            if (videoListener != null) {
                videoListener.onVideoAdClicked(TAG);
            }
        }

        @Override
        public void onAdRewardActionCompleted(
                InMobiInterstitial inMobiInterstitial, Map<Object, Object> params) {
            Log.d(TAG, "InMobi video onAdRewardActionCompleted.");
            if (videoListener != null) {
                // The reward action is what the layer treats as the video having completed.
                videoListener.onVideoAdComplete(TAG);
            }
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
            // Only logged; loading success is reported from onAdLoadSucceeded instead.
            Log.d( TAG, "InMobi video ad received successfully." );
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            Log.d( TAG, "InMobi video onAdWillDisplay." );
        }
    }
}
