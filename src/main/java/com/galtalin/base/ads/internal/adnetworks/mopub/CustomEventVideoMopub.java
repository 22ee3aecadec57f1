package com.galtalin.base.ads.internal.adnetworks.mopub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.Logger;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.Map;

/**
 * The CustomEventVideoMopub class is a Video wrapper for receiving video interstitial
 * ads from Mopub.
 *   <ul>
 *     <li>Loads Video Interstitial ads based on activity and adUnitId</li>
 *     <li>Initializes with GDPR consent where applicable</li>
 *     <li>Handles Mopub video interstitial ad events</li>
 *  </ul>
 */
public final class CustomEventVideoMopub extends CustomEventVideo {

    /**
     * The simple class name identifies this adapter in every listener callback and log line.
     */
    private final String tag = CustomEventVideoMopub.class.getSimpleName();

    /** Ad instance used to manage the full screen video interstitial ad. */
    private MoPubInterstitial interstitial;

    /**  Listener used for notifying of events such as Video loads, ad closures, etc */
    private CustomEventVideoListener listener;

    // Declared fields necessary for initializing Mopub video interstitial ads.
    private Context context;
    private Activity activity;
    /**
     * Static, so all instances share the consent flags, and each valid load overwrites them.
     */
    private static boolean gdprCountry = false;
    private static boolean gdprAccepted = false;

    /**
     * Constructor for creating Mopub video interstitial ads.
     */
    public CustomEventVideoMopub() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void destroy(final Context context) {
        // Only logs. The interstitial is released in onInvalidate instead.
        Log.d(tag, "destroy: MoPub");
    }

    /**
     * {@inheritDoc}
     */
    @ProguardTarget
    @Override
    protected final void load(final Context context,
                              final CustomEventVideoListener videoListener,
                              final Map<String, Object> localExtras,
                              final Map<String, String> serverExtras,
                              final XmAdSettings adSettings) {
        this.context = context;
        this.listener = videoListener;

        // Determine extras validity & initialize Mopub if valid.
        if(serverExtras.containsKey("video_adunit_id")) {
            // Only the key's presence is checked. The value is passed on as is.
            final String adUnitId = serverExtras.get("video_adunit_id");
            // The context must be an Activity, or this cast throws ClassCastException.
            activity = (Activity)context;
            gdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
            gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

            // Initialize Mopub ad SDK and apply the stored GDPR consent.
            SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(adUnitId);
            // The SDK is initialized on every valid load, without waiting for initialization to
            // complete.
            MoPub.initializeSdk(activity, configBuilder.build(), null);
            // Consent is applied after initialization. A null manager leaves consent unchanged,
            // and anything but accepted revokes it.
            final PersonalInfoManager mgr = MoPub.getPersonalInformationManager();
            if (mgr != null) {
                if (gdprAccepted) {
                    mgr.grantConsent();
                } else {
                    mgr.revokeConsent();
                }
            }

            // Initialize interstitial instance with InterstitialAdapterListener.
            interstitial = new MoPubInterstitial(activity, adUnitId);
            // Test mode is set only when ad settings are given; otherwise the interstitial's
            // default stands.
            if(adSettings != null) {
                interstitial.setTesting(adSettings.isTesting());
            }
            // The listener belongs to this interstitial, so other instances' ads do not report
            // here.
            interstitial.setInterstitialAdListener(new InterstitialAdapterListener());

            // If MoPub classes are missing at runtime, NoClassDefFoundError becomes a
            // NETWORK_NO_FILL load failure.
            try {
                // Load Mopub video ad.
                Logger.log(tag + " : Load MoPub Video Ad");
                interstitial.load();
            } catch (NoClassDefFoundError e) {
                listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        } else {
            // Notify interface of failed ad retrieval.
            Logger.log(tag + " : invalid extras");
            listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onInvalidate() {
        // The listener is detached before destroy, so teardown sends no events back through this
        // adapter.
        if (interstitial != null) {
            // Set Mopub video interstitial listener to null (Necessary for refreshing ads).
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void pause(final Context context) {
        // Only logs; MoPub is not told about pause or resume here.
        Log.d(tag, "pause: MoPub");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void resume(final Context context) {
        Log.d(tag, "resume: MoPub");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void show() {
        // The interstitial is created only by a load that found the key, so load must run first.
        if (interstitial.isReady()) {
            interstitial.show();
        } else {
            // Show debug message if attempting to show fails.
            Log.e(tag, "Tried to show a Mopub Video ad before it finished loading. Please try again.");
        }
    }

    /** Video interstitial ad listener used for receiving Mopub ad events. */
    private final class InterstitialAdapterListener implements MoPubInterstitial.InterstitialAdListener {

        /**
         * Mopub video interstitial ad event callback use for various events.
         *   <ul>
         *     <li>Notifies when video interstitial has been clicked</li>
         *     <li>Notifies when video interstitial has been closed</li>
         *     <li>Notifies when video interstitial has failed to load</li>
         *     <li>Called when interstitial was dismissed</li>
         *     <li>Notifies when video interstitial has loaded successfully</li>
         *     <li>Called when interstitial was shown and has been presented full screen</li>
         *  </ul>
         */

        /**
         * Notifies when video interstitial has been clicked.
         * @param mpInterstitial The Mopub video interstitial ad.
         */
        @Override
        public void onInterstitialClicked(final MoPubInterstitial mpInterstitial) {
            Log.d(tag, "Mopub video ad clicked.");
            if(listener != null) {
                listener.onVideoAdClicked(tag);
            }
        }

        /**
         * Notifies when video interstitial has been closed.
         * @param mpInterstitial The Mopub video interstitial ad.
         */
        @Override
        public void onInterstitialDismissed(final MoPubInterstitial mpInterstitial) {
            Log.d(tag, "Mopub video ad closed.");
            if(listener != null) {
                listener.onVideoAdClosed(tag);
            }
        }

        /**
         * Notifies when video interstitial has failed to load.
         * @param mpInterstitial The Mopub video interstitial ad.
         * @param errorCode The error code to apply to the failed experience.
         */
        @Override
        public void onInterstitialFailed(final MoPubInterstitial mpInterstitial,
                                         final MoPubErrorCode errorCode) {
            Log.e(tag, "Mopub Video ad failed to load.");
            if (mpInterstitial != null) {
                // The failed instance is destroyed here, so showing again needs a new load to
                // create a fresh interstitial.
                mpInterstitial.destroy();
            }
            if(listener != null) {
                // Every MoPub failure code is reported as NETWORK_NO_FILL.
                listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        /**
         * Called upon video interstitial being loaded successfully.
         * @param mpInterstitial The Mopub video interstitial ad.
         */
        @Override
        public void onInterstitialLoaded(final MoPubInterstitial mpInterstitial) {
            Log.d(tag, "Mopub interstitial ad loaded successfully.");
            if(listener != null) {
                listener.onVideoAdLoaded(tag);
            }
        }

        /**
         * Notifies when video interstitial has been shown and has been presented full screen .
         * @param mpInterstitial The Mopub video interstitial ad.
         */
        @Override
        public void onInterstitialShown(final MoPubInterstitial mpInterstitial) {
            Log.d(tag, "Showing Mopub video ad.");
            if(listener != null) {
                // MoPub's shown event is reported as the ad opening.
                listener.onVideoAdOpened(tag);
            }
        }
    }

}
