/*
 * Adapts MoPub interstitials to the SDK's interstitial listener. loadInterstitial reads the ad
 * unit id from the server parameters, initializes MoPub with it, applies the stored GDPR consent
 * and starts loading a MoPubInterstitial. Its inner listener forwards events to the supplied
 * listener under this class's simple name. showInterstitial only shows once the ad reports ready,
 * and onInvalidate detaches the listener and destroys the ad.
 */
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
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.Map;

public final class CustomEventInterstitialMopub extends CustomEventInterstitial
{
    private Context context;
    private Activity activity;
    private final String tag = CustomEventInterstitialMopub.class.getSimpleName();
    private CustomEventInterstitialListener listener;
    private MoPubInterstitial interstitial;

    /**
     * Static and shared by all interstitial instances; rewritten from shared preferences on each
     * load.
     */
    private static boolean gdprCountry = false;
    private static boolean gdprAccepted = false;

    @Override
    @ProguardTarget
    public final void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localParams, Map<String, String> serverParams, XmAdSettings adSettings)
    {
        String adUnitId;

        this.context = context;
        this.listener = listener;

        // A missing interstitial_adunit_id fails the load as no fill, before the cast or any SDK
        // call.
        if (serverParams.containsKey("interstitial_adunit_id")) {
            adUnitId = serverParams.get("interstitial_adunit_id");
        } else {
            listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            return;
        }

        // Requires an Activity context, since MoPubInterstitial is built from it; any other type
        // throws ClassCastException.
        activity = (Activity)context;

        gdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
        gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adUnitId).build();
        MoPub.initializeSdk(activity, sdkConfiguration,null);


        final PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();
        if ( mPersonalInfoManager != null ) {

            // Only the acceptance flag decides: false revokes consent whatever gdprCountry holds.
            if (gdprAccepted) {
                // Give consent for ad targeting.
                mPersonalInfoManager.grantConsent();
            } else {
                // Revoke consent for ad targeting
                mPersonalInfoManager.revokeConsent();
            }
        }

        interstitial = new MoPubInterstitial(activity, adUnitId);
        interstitial.setInterstitialAdListener(new InterstitialAdListener());

        // Only NoClassDefFoundError is turned into a no-fill report; any other exception from load
        // reaches the caller.
        try {
            interstitial.load();
        }
        catch (NoClassDefFoundError e){
            this.listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public final void onInvalidate()
    {
        if (interstitial != null) {
            // Clears the MoPub listener before destroying, whereas the failure path destroys
            // without detaching.
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
        }
    }

    @Override
    public final void showInterstitial()
    {
        // Showing before the ad is ready only logs; no failure reaches the listener.
        if ( interstitial.isReady() ) {
            interstitial.show();
        } else {
            Log.e(tag, "Tried to show a Mopub interstitial ad before it finished loading. Please try again.");
        }
    }

    /**
     * Inner class, so it reads the adapter's current listener and tag; each callback checks the
     * listener for null before forwarding.
     */
    private final class InterstitialAdListener implements MoPubInterstitial.InterstitialAdListener
    {
        @Override
        public final void onInterstitialLoaded(MoPubInterstitial interstitial) {
            Log.d(tag, "Mopub interstitial ad loaded successfully.");

            if (listener != null) {
                listener.onInterstitialLoaded(tag);
            }
        }

        @Override
        public final void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Log.e(tag, "Mopub interstitial ad failed to load.");

            // The parameter shadows the field, so this destroys the interstitial MoPub passed in;
            // every error code is reported as NETWORK_NO_FILL.
            if (interstitial != null) {
                interstitial.destroy();
            }

            if (listener != null) {
                listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public final void onInterstitialShown(MoPubInterstitial interstitial) {
            Log.d(tag, "Showing Mopub interstitial ad.");

            if (listener != null) {
                listener.onInterstitialShown(tag);
            }
        }

        @Override
        public final void onInterstitialClicked(MoPubInterstitial interstitial) {
            Log.d(tag, "Mopub interstitial ad clicked.");

            if (listener != null) {
                listener.onInterstitialClicked(tag);
            }
        }

        @Override
        public final void onInterstitialDismissed(MoPubInterstitial interstitial) {
            Log.d(tag, "Mopub interstitial ad closed.");

            if (listener != null) {
                listener.onInterstitialDismissed(tag);
            }
        }
    }
}
