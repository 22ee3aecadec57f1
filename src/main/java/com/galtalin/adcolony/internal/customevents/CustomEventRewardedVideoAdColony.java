/*
 * Loads and shows an AdColony full-screen video for the mediation layer, and turns SDK callbacks
 * into calls on the CustomEventRewardedVideoListener. load reads the app and zone IDs from
 * serverExtras, configures the SDK with user ID, consent and test-mode options, registers a reward
 * listener and requests an ad for the zone. The filled ad is kept in rewardedAd, so show works
 * only after a successful fill, and destroy or onInvalidate release it. The consent flags are
 * static, so all instances see the values read by the most recent valid load.
 */
package com.galtalin.adcolony.internal.customevents;

import android.app.Activity;
import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.galtalin.adcolony.internal.util.AdOptionsHelper;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;
import com.galtalin.base.ads.internal.utils.XMUtil;

import java.util.Map;

public final class CustomEventRewardedVideoAdColony extends CustomEventRewardedVideo {
    /**
     * Keys looked up in serverExtras; if either is missing, load reports failure without calling
     * the SDK.
     */
    private final String appIdKey = "aNAppId";
    private final String zoneIdKey = "rewarded_video_zone_id";
	
	private String appId;
	private String zoneId;

    private String logTag = CustomEventRewardedVideoAdColony.class.getSimpleName();
    private Context context;
    private CustomEventRewardedVideoListener rewardedListener;
    private AdColonyInterstitial rewardedAd;
    private AdColonyInterstitialListener adListener;
    /**
     * Static, so these flags are shared by every instance and overwritten on each valid load.
     */
    private static boolean gdprCountryStatus = false;
    private static boolean wasGdprAccepted = false;

    /*
     * CustomEventRewardedVideo implementation
     */

    @Override
    @ProguardTarget
    public void load(final Context context, final CustomEventRewardedVideoListener customEventRewardedVideoListener,
                     final Map<String, Object> localExtras, final Map<String, String> serverExtras, XmAdSettings xmAdSettings) {

        this.context = context;
        rewardedListener = customEventRewardedVideoListener;

        // Only the presence of the keys is checked, not their values.
        boolean isValidServerExtras = serverExtras.containsKey(appIdKey)
                && serverExtras.containsKey(zoneIdKey);


        if (isValidServerExtras) {
            appId = serverExtras.get(appIdKey);
            zoneId = serverExtras.get(zoneIdKey);
			// Consent state is read again from shared preferences on each load, so a change since
			// the last load takes effect here.
			gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(context);
			wasGdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(context);
            String userId = XMUtil.getIdentifier(context);

            // GDPR is always marked as required; only the consent string varies, and
            // wasGdprAccepted picks one of the two fixed strings below.
            AdColonyAppOptions appOptions = new AdColonyAppOptions().setUserID(userId).setGDPRRequired(true);

            if (wasGdprAccepted) {
                appOptions.setGDPRConsentString("1111111111111111111118");
            } else {
                appOptions.setGDPRConsentString("1111111111111111111111");
            }

            // Test mode is on only when settings are given and report testing; null settings give
            // normal requests.
            appOptions.setTestModeEnabled(xmAdSettings != null && xmAdSettings.isTesting());
            // The context is cast to Activity, so load must receive an Activity or this throws
            // ClassCastException; configuring comes before the request below so the SDK has the
            // app and zone IDs.
            AdColony.configure((Activity) context, appOptions, appId, zoneId);

            // Each callback checks rewardedListener because onInvalidate may have cleared it while
            // the SDK still holds this listener; events are then dropped.
            adListener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    // Stored so that show and destroy can reach the filled ad; until this runs,
                    // rewardedAd stays null.
                    rewardedAd = ad;
                    XMCELog.d(logTag, "AdColony rewarded video ad loaded successfully.");
                    if (rewardedListener != null) {
                        rewardedListener.onRwdVideoAdLoaded(logTag);
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    XMCELog.d(logTag, "AdColony rewarded video ad failed. Not filled from AdColony");
                    if (rewardedListener != null) {
                        // The zone ID is appended to the tag so the failure message shows which
                        // zone had no fill.
                        rewardedListener.onRwdVideoAdFailedToLoad(logTag + ":: zone: " + zone.getZoneID(), XmErrorCode.NETWORK_NO_FILL);
                    }
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    XMCELog.d(logTag, "AdColony rewarded video ad opened successfully.");
                    if (rewardedListener != null) {
                        // The single onOpened event is reported both as opened and as started
                        // playing, in that order.
                        rewardedListener.onRwdVideoAdOpened(logTag);
                        rewardedListener.onRwdVideoAdStartedPlaying(logTag);
                    }
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    XMCELog.d(logTag, "AdColony rewarded video ad expiring..");
                    if (rewardedListener != null) {
                        rewardedListener.onRwdVideoAdExpiring(logTag);
                    }
                }

                @Override
                public void onClicked(AdColonyInterstitial ad) {
                    XMCELog.d(logTag, "AdColony rewarded video ad clicked successfully.");
                    if (rewardedListener != null) {
                        rewardedListener.onRwdVideoAdClicked(logTag);
                    }
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    XMCELog.d(logTag, "AdColony rewarded video ad closed successfully.");
                    if (rewardedListener != null) {
                        rewardedListener.onRwdVideoAdClosed(logTag);
                    }
                }
            };

            // Rewards arrive through a listener registered on the SDK as a whole, not through the
            // interstitial listener; each reward's name and amount are copied into an XmRewardItem
            // and reported as completion.
            AdColonyRewardListener rewardListener = new AdColonyRewardListener() {
                @Override
                public void onReward(AdColonyReward reward) {
                    XMCELog.d(logTag, "AdColony rewarded video ad  successfully.");
                    if (rewardedListener != null) {
                        XmRewardItem rewardItem = new XmRewardItem(reward.getRewardName(), reward.getRewardAmount());
                        rewardedListener.onRwdVideoAdComplete(logTag, rewardItem);
                    }
                }
            };
            AdColony.setRewardListener(rewardListener);

            AdColonyAdOptions adOptions = AdOptionsHelper.buildAdOptions(xmAdSettings);
            // The request is asynchronous; its result comes back through adListener.
            AdColony.requestInterstitial(zoneId, adListener, adOptions);
        } else {
            if (rewardedListener != null) {
                // Missing extras are reported as NETWORK_NO_FILL, even though no request was made.
                rewardedListener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public void show() {
        // An expired ad is not shown and no listener method is called, so the caller gets no
        // failure event and must load again.
        if (!rewardedAd.isExpired()) {
            rewardedAd.show();
        } else {
            XMCELog.d(logTag, "Tried to show a AdColony rewarded video ad, but ad was expired. please load ad again.");
        }
    }

    @Override
    public void pause(Context context) {
        // pause and resume always throw, so callers must not forward lifecycle events to this
        // adapter.
        throw new UnsupportedOperationException("AdColony rewarded video ad does not provide pause method.");
    }

    @Override
    public void resume(Context context) {
        throw new UnsupportedOperationException("AdColony rewarded video ad does not provide resume method.");
    }

    @Override
    public void destroy(Context context) {
        // Releases the ad but leaves rewardedListener set, unlike onInvalidate.
        if (rewardedAd != null) {
            rewardedAd.destroy();
        } else {
            XMCELog.d(logTag, "Tried to destroy a AdColony rewarded ad before it finished loading. Please try again.");
        }
    }

    @Override
    public void onInvalidate() {
        if (rewardedAd != null) {
            rewardedAd.destroy();
        }
        // Cleared after the ad is destroyed, so any later SDK callback on adListener or the reward
        // listener does nothing.
        rewardedListener = null;
    }
}
