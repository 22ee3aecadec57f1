/*
 * Loads an InMobi banner for the mediation layer and relays the SDK's banner events to the layer's
 * listener. loadBanner takes the placement and app ids from serverParams and the size from
 * localParams. It reads the GDPR flags from shared preferences, initialises the SDK, then builds,
 * configures and loads the banner. Results arrive later through BannerListener, which forwards
 * them to the stored listener. onInvalidate tears the banner down and clears that listener, so
 * callbacks that arrive afterwards are dropped.
 */
package com.galtalin.inmobi.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;
import com.galtalin.base.ads.internal.utils.XMUtil;
import com.galtalin.inmobi.internal.settings.AdSettingsHelper;

import java.util.Map;

/**
 *
 * The CustomEvent for InMobi banners.
 *
 */

public final class CustomEventBannerInMobi extends CustomEventBanner {

    /**
     * Passed as the source name in every listener callback and used as the log tag.
     */
    private final String TAG = CustomEventBannerInMobi.class.getSimpleName();

    private InMobiBanner banner;

    private Context context;
    private Map<String, Object> localParams;
    private Map<String, String> serverParams;
    /**
     * Set by loadBanner and cleared by onInvalidate; every callback checks it for null before
     * forwarding.
     */
    private CustomEventBannerListener listener;

    private String placementId;
    private String appId;

    /**
     * Static, so all instances share these flags and each load overwrites them; they are only used
     * to build the consent object for InMobiSdk.init.
     */
    private static boolean gdprCountryStatus = false;
    private static boolean gdprAccepted = false;

    private int adWidth;
    private int adHeight;

    @ProguardTarget
    @Override
    public final void loadBanner(
            final Context context,
            final CustomEventBannerListener listener,
            final Map<String, Object> localParams,
            final Map<String, String> serverParams,
            final XmAdSettings adSettings) {

        this.context = context;
        this.listener = listener;
        this.localParams = localParams;
        this.serverParams = serverParams;

        // Only the presence of both keys is checked, not their values; if either is missing, the
        // request fails at once with NETWORK_NO_FILL.
        boolean isValidRequest =
                serverParams.containsKey( "banner_placement_id") &&
                        serverParams.containsKey( "aNAppId");

        if (isValidRequest) {
            placementId = serverParams.get( "banner_placement_id");
            appId = serverParams.get( "aNAppId");
            // localParams must hold ad_width and ad_height whose toString parses as an int;
            // otherwise the exception leaves loadBanner before any listener callback is made.
            adWidth = Integer.parseInt(localParams.get("ad_width").toString());
            adHeight = Integer.parseInt(localParams.get("ad_height").toString());

            gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(this.context);
            gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

            // Initialize Inmobi SDK
            InMobiSdk.init(context, appId, AdSettingsHelper.buildGdprConsent(gdprAccepted, gdprCountryStatus));

            // The placement id must parse as a long; a NumberFormatException here is outside both
            // try blocks and propagates to the caller.
            banner = new InMobiBanner(this.context, Long.valueOf(placementId));
            banner.setBannerSize(adWidth, adHeight);
            // toLocation returns null when the settings carry no location or the conversion
            // throws.
            InMobiSdk.setLocation( AdSettingsHelper.toLocation(adSettings));
            try {
                // optInt yields NO_AGE_SET when "age" is absent or not numeric, so the SDK age is
                // only set for a real value; any exception is logged and loading continues without
                // age targeting.
                int age = adSettings.getTargetingParams().optInt( "age", XMUtil.NO_AGE_SET);
                if (age != XMUtil.NO_AGE_SET) {
                    InMobiSdk.setAge(age);
                }
            }
            catch (Exception ex) {
                Log.e(TAG, "loadBanner: InMobi targeting issues");
                Log.e(TAG, ex.getMessage());
                ex.printStackTrace();
            }
            // The listener is attached before load() so that no result callback is missed.
            banner.setListener(new BannerListener());
            // With auto-refresh off, each loadBanner call produces at most one ad.
            banner.setEnableAutoRefresh(false);

            try {
                banner.load();
            }
            catch (Exception ex) {
                // A synchronous exception from load() is reported the same way as an SDK no-fill.
                if (listener != null) {
                    listener.onBannerFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } else {
            if (listener != null) {
                listener.onBannerFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void onInvalidate() {
        XMCELog.d(TAG, "onInvalidate");

        // banner is null if loadBanner never got past validation.
        if (null != banner) {
            banner.invalidate();
        }
        listener = null;
    }

    /**
     * Reads the outer listener field at callback time rather than capturing it, so once
     * onInvalidate clears that field, every later SDK event is ignored.
     */
    private final class BannerListener implements InMobiBanner.BannerAdListener {

        @Override
        public final void onAdLoadSucceeded(InMobiBanner banner) {
            XMCELog.d(TAG, "InMobi banner ad loaded successfully.");

            if (listener != null) {
                // The InMobiBanner itself is handed over as the ad to display.
                listener.onBannerLoaded(TAG, banner);
            }
        }

        @Override
        public final void onAdLoadFailed(
                InMobiBanner banner, InMobiAdRequestStatus status) {

            XMCELog.e(TAG, "InMobi banner ad failed to load." + status.getMessage());

            if (listener != null) {
                // Every failure status becomes NETWORK_NO_FILL; the SDK's status message only
                // reaches the log.
                listener.onBannerFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdDisplayed(InMobiBanner banner) {
            XMCELog.d(TAG, "InMobi banner ad displayed successfully.");
        }

        @Override
        public void onAdDismissed(InMobiBanner banner) {
            XMCELog.d(TAG, "InMobi banner ad dismissed.");

            if (listener != null) {
                // A dismissed banner is reported to the layer as collapsed.
                listener.onBannerCollapsed(TAG);
            }
        }

        @Override
        public void onAdInteraction(
                InMobiBanner banner, Map<Object, Object> params) {
            XMCELog.d(TAG, "InMobi banner ad interaction.");

            if (listener != null) {
                // Any ad interaction is reported as a click.
                listener.onBannerClicked(TAG);
            }
        }

        @Override
        public final void onUserLeftApplication(InMobiBanner banner) {
            XMCELog.d(TAG, "InMobi banner ad - user left application.");

            if (listener != null) {
                listener.onLeaveApplication(TAG);
            }
        }

        @Override
        public void onAdRewardActionCompleted(
                InMobiBanner banner, Map<Object, Object> params) {
            // Rewards do not apply to banners, so this event is only logged.
            XMCELog.d(TAG, "InMobi banner ad onAdRewardActionCompleted.");
        }
    }
}
