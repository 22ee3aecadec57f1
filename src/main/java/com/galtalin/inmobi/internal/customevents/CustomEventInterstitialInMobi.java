/*
 * Loads and shows an InMobi interstitial for the mediation layer and relays the SDK's events to
 * the layer's listener. loadInterstitial checks that serverParams carry the placement and app ids
 * and reads the GDPR flags from shared preferences. It then initialises the SDK, creates the
 * interstitial with a single InterstitialListener and starts loading. showInterstitial is meant to
 * be called after onInterstitialLoaded has been reported. onInvalidate detaches the SDK listener
 * and clears adListener, so no event reaches the layer after that.
 */
package com.galtalin.inmobi.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.inmobi.internal.settings.AdSettingsHelper;

import java.util.Map;

/**
 *
 * The CustomEvent for InMobi interstitials.
 *
 */

public final class CustomEventInterstitialInMobi extends CustomEventInterstitial {

    /**
     * Passed as the source name in every adListener callback and used as the log tag.
     */
    private final String TAG = CustomEventInterstitialInMobi.class.getSimpleName();

    private InMobiInterstitial interstitial;

    /**
     * One instance serves both as the constructor listener and as the one set through
     * setInterstitialAdListener.
     */
    private InterstitialListener interstitialListener;

    private String placementId;
    private String appId;

    private Context context;
    /**
     * Cleared by onInvalidate; every forwarding callback checks it for null.
     */
    private CustomEventInterstitialListener adListener;

    /**
     * Static, so all instances share these flags and each load overwrites them; they only feed the
     * consent object for InMobiSdk.init.
     */
    private static boolean gdprCountryStatus = false;
    private static boolean gdprAccepted = false;

    @ProguardTarget
    @Override
    public final void loadInterstitial(
            final Context context,
            final CustomEventInterstitialListener listener,
            final Map<String, Object> localParams,
            final Map<String, String> serverParams,
            final XmAdSettings adSettings) {

        this.context = context;
        this.adListener = listener;

        // Only key presence is checked; if either key is missing, the request fails immediately
        // with NETWORK_NO_FILL.
        boolean isValidRequest =
                serverParams.containsKey( "interstitial_placement_id") &&
                        serverParams.containsKey( "aNAppId");

        if (isValidRequest) {
            this.placementId = serverParams.get( "interstitial_placement_id");
            this.appId = serverParams.get( "aNAppId");

            // The flags are read fresh on each load, so a consent change saved in preferences
            // reaches the next init.
            gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(context);
            gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(context);

            // Initialize Inmobi SDK
            InMobiSdk.init(context, appId, AdSettingsHelper.buildGdprConsent(gdprAccepted, gdprCountryStatus));

            // Created before the interstitial so that the same listener can be given to the
            // constructor and to the setter.
            interstitialListener = new InterstitialListener();

            // Create an instance of InMobiInterstitial with the ad listener
            this.interstitial = new InMobiInterstitial(
                    context, Long.valueOf(placementId), interstitialListener);

            // Set the listener to receive callbacks
            this.interstitial.setInterstitialAdListener( interstitialListener);

            // Set the keyword string for the InMobi interstitial
            this.interstitial.setKeywords(AdSettingsHelper.getKeywords(adSettings));

            try {
                this.interstitial.load();
            }
            catch (Exception ex) {
                // A synchronous exception from load() is reported to the layer as a no-fill.
                Log.e(TAG, "InMobi interstitial load failed - " + ex.toString());
                if (this.adListener != null) {
                    this.adListener.onInterstitialFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } else {
            // This branch uses the listener parameter directly; it is the same object just stored
            // in adListener.
            if (listener != null) {
                listener.onInterstitialFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void onInvalidate() {
        if (null != this.interstitial) {
            // Detaching the SDK listener stops InterstitialListener from receiving further events,
            // in addition to adListener being cleared.
            this.interstitial.setInterstitialAdListener( null);
        }
        this.adListener = null;
    }

    @Override
    public final void showInterstitial() {
        // Show the ad
        if (this.interstitial.isReady()) {
            this.interstitial.show();
        } else {
            Log.e(TAG, "Tried to show a InMobi interstitial ad before it finished loading. Please try again.");
        }
    }

    /**
     * Reads the outer adListener at event time, so clearing it in onInvalidate silences any events
     * that are still pending.
     */
    private final class InterstitialListener implements InMobiInterstitial.InterstitialAdListener2 {
        @Override
        public void onAdLoadSucceeded( InMobiInterstitial inMobiInterstitial ) {
            Log.d( TAG, "InMobi interstitial ad loaded successfully." );
            if ( adListener != null ) {
                adListener.onInterstitialLoaded( TAG );
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            // All failure statuses collapse to NETWORK_NO_FILL; the status message is only logged.
            Log.e( TAG, "InMobi interstitial ad failed to load." + inMobiAdRequestStatus.getMessage());
            if ( adListener != null ) {
                adListener.onInterstitialFailedToLoad( TAG, XmErrorCode.NETWORK_NO_FILL );
            }
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            Log.d(TAG, "InMobi interstitial ad shown.");
            if (adListener != null) {
                adListener.onInterstitialShown( TAG );
            }
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            // A display failure is only logged; the layer receives no callback for it.
            Log.e(TAG, "InMobi interstitial ad failed to display.");
        }

        @Override
        public final void onAdDismissed(InMobiInterstitial interstitial) {
            Log.d(TAG, "InMobi interstitial ad dismissed.");
            if (adListener != null) {
                adListener.onInterstitialDismissed( TAG );
            }
        }

        @Override
        public final void onUserLeftApplication(InMobiInterstitial interstitial) {
            Log.d(TAG, "InMobi interstitial ad left application.");
            if (adListener != null) {
                adListener.onInterstitialLeaveApplication( TAG );
            }
        }

        @Override
        public final void onAdInteraction(
                InMobiInterstitial interstitial, Map<Object, Object> params) {
            // Any interaction is reported as a click.
            Log.d(TAG, "InMobi interstitial ad clicked.");
            if (adListener != null) {
                adListener.onInterstitialClicked(TAG);
            }
        }

        @Override
        public void onAdRewardActionCompleted(
                InMobiInterstitial inMobiInterstitial, Map<Object, Object> params) {
            // This event, along with onAdReceived and onAdWillDisplay, is only logged and has no
            // counterpart in the layer's interstitial listener.
            Log.d(TAG, "InMobi interstitial onAdRewardActionCompleted.");
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
            Log.d( TAG, "InMobi interstitial ad received successfully." );
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            Log.d( TAG, "InMobi onAdWillDisplay." );
        }
    }
}
