/*
 * Adapts MoPub banners to the SDK's banner listener. loadBanner takes the ad unit id from the
 * server parameters, initializes MoPub with it, applies the stored GDPR consent and loads a new
 * MoPubView. The view's inner listener forwards events to the supplied listener, tagged with this
 * class's simple name. onInvalidate destroys the view, and a later load also destroys the previous
 * one before building a new view.
 */
package com.galtalin.base.ads.internal.adnetworks.mopub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.Map;

public final class CustomEventBannerMopub extends CustomEventBanner
{
    private final String tag = CustomEventBannerMopub.class.getSimpleName();
    private Context context;
    private Activity activity;
    private MoPubView bannerView;
    private CustomEventBannerListener listener;
    private Map<String, Object> localParams;
    private Map<String, String> serverParams;
    private String adUnitId;

    /**
     * Static, so all banner instances share them; each load overwrites them from shared
     * preferences before use.
     */
    private static boolean gdprCountry = false;
    private static boolean gdprAccepted = false;

    @Override
    @ProguardTarget
    public final void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localParams, Map<String, String> serverParams, XmAdSettings adSettings)
    {
        // A reused adapter must not leave its previous view alive, so it is destroyed before the
        // fields are replaced.
        if (bannerView != null) {
            bannerView.destroy();
        }

        this.context = context;
        this.listener = listener;
        this.localParams = localParams;
        this.serverParams = serverParams;

        // Without banner_adunit_id the load fails at once as no fill, before the cast or any SDK
        // call.
        if (this.serverParams.containsKey("banner_adunit_id")) {
            adUnitId = serverParams.get("banner_adunit_id");
        } else {
            listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            return;
        }

        // The context must be an Activity; any other type throws ClassCastException here.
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

        bannerView = new MoPubView(context);
        bannerView.setAdUnitId(adUnitId);
        bannerView.setBannerAdListener(new BannerAdListener());

        // Location awareness is a MoPub-wide setting, so the latest load's choice applies to every
        // MoPub ad in the process.
        if (adSettings.getLocation() != null) {
            MoPub.setLocationAwareness(MoPub.LocationAwareness.NORMAL);
        } else {
            MoPub.setLocationAwareness(MoPub.LocationAwareness.DISABLED);
        }

        try {
            bannerView.loadAd();
        } catch (Exception e){
            // A synchronous failure from loadAd is reported the same way as a MoPub no-fill.
            this.listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public final void onInvalidate()
    {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    private final class BannerAdListener implements MoPubView.BannerAdListener
    {
        @Override
        public final void onBannerLoaded(MoPubView banner) {
            Log.e(tag, "Mopub banner ad loaded successfully. Showing ad...");
            if (listener != null) {
                // Hands over the stored bannerView rather than the callback's banner argument.
                listener.onBannerLoaded(tag, bannerView);
            }
        }

        @Override
        public final void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            Log.e(tag, "Mopub banner ad failed to load.");

            // The view is destroyed before reporting, and every MoPub error code is reported as
            // NETWORK_NO_FILL.
            if (bannerView != null) {
                bannerView.destroy();
            }

            if (listener != null) {
                listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public final void onBannerClicked(MoPubView banner) {
            Log.e(tag, "Mopub banner ad clicked.");

            // A click is reported both as a click and as leaving the application, in that order.
            if (listener != null) {
                listener.onBannerClicked(tag);
            }

            Log.e(tag, "Mopub banner ad left application.");

            if (listener != null) {
                listener.onLeaveApplication(tag);
            }
        }

        @Override
        public final void onBannerExpanded(MoPubView banner) {
            Log.e(tag, "Mopub banner ad expanded.");

            if (listener != null) {
                listener.onBannerExpanded(tag);
            }
        }

        @Override
        public final void onBannerCollapsed(MoPubView banner) {
            Log.e(tag, "Mopub banner ad collapsed.");

            if (listener != null) {
                listener.onBannerCollapsed(tag);
            }
        }
    }
}
