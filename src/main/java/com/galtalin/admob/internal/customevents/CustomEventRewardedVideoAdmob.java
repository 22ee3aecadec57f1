/*
 * Runs a Google Mobile Ads rewarded video as a mediated custom event. load obtains the SDK's
 * rewarded video object from MobileAds, attaches an anonymous listener that converts SDK callbacks
 * and the reward into mediation listener calls, then loads the server-supplied ad unit id with a
 * request from AdRequestFactory. show, pause, resume and destroy act on the SDK object only after
 * it reports a loaded ad, while onInvalidate destroys it unconditionally with the context saved by
 * load. The listener and context fields are shared state set by load and read by the callbacks and
 * onInvalidate.
 */
package com.galtalin.admob.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.galtalin.admob.internal.adrequest.AdRequestFactory;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.Map;

public final class CustomEventRewardedVideoAdmob extends CustomEventRewardedVideo {

    /**
     * Obtained from MobileAds instead of being constructed, and left null when load never found an
     * ad unit id.
     */
    private RewardedVideoAd rewardedVideoAd;
    private CustomEventRewardedVideoListener listener;
    /**
     * Saved by load so onInvalidate, which takes no context argument, can pass one to destroy.
     */
    private Context context;
    private final String logTag = CustomEventRewardedVideoAdmob.class.getSimpleName();


    @Override
    public final void destroy(Context context) {
        // When no ad is loaded yet (or load had no ad unit id), this only logs.
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            // This uses the method's own context argument, not the one saved by load.
            rewardedVideoAd.destroy(context);
        } else {
            Log.d(logTag, "Tried to destroy a Google Play Services rewarded video ad before it finished loading. Please try again.");
        }
    }

    @ProguardTarget
    @Override
    public final void load(Context context, CustomEventRewardedVideoListener customEventRewardedVideoListener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings xmAdSettings) {

        // Both fields are set before the key check, so the failure branch can report and
        // onInvalidate has a context whenever the SDK object exists.
        listener = customEventRewardedVideoListener;
        this.context = context;

        if(serverExtras.containsKey("rewarded_video_adunit_id")) {

            String adUnitID = serverExtras.get("rewarded_video_adunit_id");
            //Initialize rewarded video ad:
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);

            // The request is built before the listener is attached, but loading starts only after
            // attachment, so no load callback can be missed.
            AdRequest request = AdRequestFactory.createAdRequest(xmAdSettings, SharedPrefUtil.getWasGDPRAcceptedStatus(context));

            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

                @Override
                public final void onRewarded(RewardItem rewardItem) {
                    Log.d(logTag, "Google Play Services rewarded video ad  successfully.");
                    if (listener != null) {
                        //Reward item:
                        XmRewardItem rw = new XmRewardItem(rewardItem.getType(), rewardItem.getAmount());
                        listener.onRwdVideoAdComplete(logTag, rw);
                    }
                }

                @Override
                public final void onRewardedVideoAdClosed() {
                    Log.d(logTag, "Google Play Services rewarded video ad closed successfully.");
                    if (listener != null) {
                        listener.onRwdVideoAdClosed(logTag);
                    }
                }

                @Override
                public final void onRewardedVideoAdFailedToLoad(int error) {
                    Log.d(logTag, "Google Play Services rewarded video ad failed.");
                    if (listener != null) {
                        // The SDK error code is appended to the tag, so code 3 yields the source
                        // "CustomEventRewardedVideoAdmob::3", while the failure code is always
                        // NETWORK_NO_FILL.
                        listener.onRwdVideoAdFailedToLoad(logTag + "::" + error, XmErrorCode.NETWORK_NO_FILL);
                    }
                }

                @Override
                public final void onRewardedVideoAdLeftApplication() {
                    Log.d(logTag, "Google Play Services rewarded video ad left application successfully.");
                    if (listener != null) {
                        // Leaving the application is reported as a click.
                        listener.onRwdVideoAdClicked(logTag);
                    }
                }

                @Override
                public final void onRewardedVideoAdLoaded() {
                    Log.d(logTag, "Google Play Services rewarded video ad loaded successfully.");
                    if (listener != null) {
                        listener.onRwdVideoAdLoaded(logTag);
                    }
                }

                @Override
                public final void onRewardedVideoAdOpened() {
                    Log.d(logTag, "Google Play Services rewarded video ad opened successfully.");
                    if (listener != null) {
                        listener.onRwdVideoAdOpened(logTag);
                    }
                }

                @Override
                public final void onRewardedVideoStarted() {
                    Log.d(logTag, "Google Play Services rewarded video ad started successfully.");
                    if (listener != null) {
                        listener.onRwdVideoAdStartedPlaying(logTag);
                    }
                }

                @Override
                public final void onRewardedVideoCompleted() {
                    // Playback completion is only logged; the mediation listener learns of
                    // completion through onRewarded.
                    Log.d(logTag, "Google Play Services rewarded video ad completed.");
                }
            });

            try {
                // Unlike the interstitial events, the ad unit id is passed with the loadAd call
                // rather than set on the object.
                rewardedVideoAd.loadAd(adUnitID, request);
            } catch (NoClassDefFoundError e) {
                // Only a missing-class error becomes a failure callback; other throwables
                // propagate to the caller.
                if (listener != null) {
                    listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } else {
            if (listener != null) {
                listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

    }

    @Override
    public final void onInvalidate() {

        if (rewardedVideoAd != null) {
            // Unlike destroy(Context), this destroys the SDK object even while an ad is still
            // loading, then clears the listener so later SDK callbacks are dropped.
            rewardedVideoAd.destroy(context);
        }
        listener = null;

    }

    @Override
    public final void pause(Context context) {
        // As in destroy(), pausing happens only once an ad is loaded.
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.pause(context);
        } else {
            Log.d(logTag, "Tried to pause a Google Play Services rewarded video ad before it finished loading. Please try again.");
        }
    }

    @Override
    public final void resume(Context context) {
        // Resuming happens only once an ad is loaded.
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.resume(context);
        } else {
            Log.d(logTag, "Tried to resume a Google Play Services rewarded video ad before it finished loading. Please try again.");
        }
    }

    @Override
    public final void show() {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            // Showing happens only once an ad is loaded.
            rewardedVideoAd.show();
        } else {
            Log.d(logTag, "Tried to show a Google Play Services rewarded video ad before it finished loading. Please try again.");
        }
    }
}
