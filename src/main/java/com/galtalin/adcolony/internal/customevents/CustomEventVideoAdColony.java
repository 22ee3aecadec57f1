/*
 * Loads and shows an AdColony full-screen video without a reward, and maps SDK callbacks onto a
 * CustomEventVideoListener. load reads the app and zone IDs from serverExtras, configures the SDK
 * with user ID, consent and test-mode options, and requests an ad for the zone. The filled ad is
 * stored in videoAd, which show needs and destroy or onInvalidate release. The consent flags are
 * static and are overwritten by each valid load across all instances.
 */
package com.galtalin.adcolony.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.galtalin.adcolony.internal.util.AdOptionsHelper;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.Map;

public final class CustomEventVideoAdColony extends CustomEventVideo {
	/**
	 * Both keys must be present in serverExtras, or load reports INVALID_DATA without calling the
	 * SDK.
	 */
	private final String appIdKey = "aNAppId";
    private final String zoneIdKey = "video_zone_id";
	
	private String appId;
	private String zoneId;

    private String logTag = CustomEventVideoAdColony.class.getSimpleName();
    private Context context;
    private CustomEventVideoListener videoListener;
    private AdColonyInterstitial videoAd;
    private AdColonyInterstitialListener adListener;
    private static boolean gdprCountryStatus = false;
    /**
     * Static, so every instance shares the values read by the latest valid load.
     */
    private static boolean wasGdprAccepted = false;

    /*
     * CustomEventVideo implementation
     */

    @Override
    @ProguardTarget
    public void load(final Context context, final CustomEventVideoListener customEventVideoListener,
                     final Map<String, Object> localExtras, final Map<String, String> serverExtras, XmAdSettings xmAdSettings) {

        this.context = context;
        videoListener = customEventVideoListener;

        // Only key presence is checked; the values are passed on as they are.
        boolean isValidServerExtras = serverExtras.containsKey(appIdKey)
                && serverExtras.containsKey(zoneIdKey);


        if (isValidServerExtras) {
            appId = serverExtras.get(appIdKey);
            zoneId = serverExtras.get(zoneIdKey);
			gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(context);
			// Read from shared preferences on every load, so a consent change since the previous
			// load applies to this request.
			wasGdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(context);
            String userId = XMUtil.getIdentifier(context);

            // GDPR is always flagged as required; wasGdprAccepted only decides which of the two
            // fixed consent strings below is sent.
            AdColonyAppOptions appOptions = new AdColonyAppOptions().setUserID(userId).setGDPRRequired(true);

            if (wasGdprAccepted) {
                appOptions.setGDPRConsentString("1111111111111111111118");
            } else {
                appOptions.setGDPRConsentString("1111111111111111111111");
            }

            // Test mode is enabled only when settings are non-null and report testing.
            appOptions.setTestModeEnabled(xmAdSettings != null && xmAdSettings.isTesting());
            // Casting to Activity means load must be given an Activity context, or a
            // ClassCastException is thrown; configuration precedes the request so the SDK knows
            // the app and zone.
            AdColony.configure((Activity) context, appOptions, appId, zoneId);

            // Every callback checks videoListener because onInvalidate can null it while the SDK
            // still holds this listener; such events are logged as errors and dropped.
            adListener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    // Kept for show and destroy; it stays null until a fill arrives.
                    videoAd = ad;
                    Log.d(logTag, "AdColony video ad loaded successfully.");
                    if (videoListener != null) {
                        videoListener.onVideoAdLoaded(logTag);
                    } else {
                        Log.e(logTag, "AdColony video listener is null");
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    Log.d(logTag, "AdColony video ad failed. No fill from Adcolony (onRequestNotFilled)");
                    if (videoListener != null) {
                        // The zone ID is appended so the failure message shows which zone had no
                        // fill.
                        videoListener.onVideoAdFailedToLoad(logTag + ":: zone: " + zone.getZoneID(), XmErrorCode.NETWORK_NO_FILL);
                    } else {
                        Log.e(logTag, "AdColony video listener is null");
                    }
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    Log.d(logTag, "AdColony video ad opened successfully.");
                    if (videoListener != null) {
                        videoListener.onVideoAdOpened(logTag);
                        // The single onOpened event is reported as both opened and started
                        // playing, in that order.
                        videoListener.onVideoAdStartedPlaying(logTag);
                    } else {
                        Log.e(logTag, "AdColony video listener is null");
                    }
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    Log.d(logTag, "AdColony video ad expiring..");
                    if (videoListener != null) {
                        videoListener.onVideoAdExpiring(logTag);
                    } else {
                        Log.e(logTag, "AdColony video listener is null");
                    }
                }

                @Override
                public void onClicked(AdColonyInterstitial ad) {
                    Log.d(logTag, "AdColony video ad clicked successfully.");
                    if (videoListener != null) {
                        videoListener.onVideoAdClicked(logTag);
                    } else {
                        Log.e(logTag, "AdColony video listener is null");
                    }
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    Log.d(logTag, "AdColony video ad closed successfully.");
                    if (videoListener != null) {
                        // Closing is also reported as completion, before the close, since this
                        // listener gets no separate completion event.
                        videoListener.onVideoAdComplete(logTag);
                        videoListener.onVideoAdClosed(logTag);
                    } else {
                        Log.e(logTag, "AdColony video listener is null");
                    }
                }
            };

            // The request is asynchronous; its outcome arrives through adListener.
            AdColonyAdOptions adOptions = AdOptionsHelper.buildAdOptions(xmAdSettings);
            AdColony.requestInterstitial(zoneId, adListener, adOptions);
        } else {
            Log.e(logTag, "AdColony request failed. Invalid Extras");
            if (videoListener != null) {
                // Unlike the rewarded adapter, missing extras are reported here as INVALID_DATA
                // rather than as a no-fill.
                videoListener.onVideoAdFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
            }
        }
    }

    @Override
    public void show() {
        // An expired ad is skipped with only a log line; no listener method is called, so the
        // caller must load again.
        if (!videoAd.isExpired()) {
            videoAd.show();
        } else {
            Log.d(logTag, "Tried to show a AdColony video ad, but ad was expired. please load ad again.");
        }
    }

    @Override
    public void pause(Context context) {
        // pause and resume always throw, so callers must not forward lifecycle events here.
        throw new UnsupportedOperationException("AdColony video ad does not provide pause method.");
    }

    @Override
    public void resume(Context context) {
        throw new UnsupportedOperationException("AdColony video ad does not provide resume method.");
    }

    @Override
    public void destroy(Context context) {
        // Destroys the ad but keeps videoListener, so later SDK callbacks still reach it;
        // onInvalidate clears both.
        if (videoAd != null) {
            videoAd.destroy();
        } else {
            Log.d(logTag, "Tried to destroy a AdColony ad before it finished loading. Please try again.");
        }
    }

    @Override
    public void onInvalidate() {
        if (videoAd != null) {
            videoAd.destroy();
        }
        // Nulled after the ad is destroyed, so later callbacks only log an error.
        videoListener = null;
    }
}
