/*
 * Wraps a Facebook Audience Network RewardedVideoAd for the CustomEventRewardedVideo contract,
 * with the adapter registered as its SDK listener. load tears down any previous ad, then creates
 * and loads one for the instream_video_placement_id in serverExtras. SDK callbacks forward loaded,
 * clicked, completed, closed and failed events to the stored listener. destroy releases only the
 * ad, while onInvalidate releases it and detaches the listener so later callbacks only log.
 */
package com.galtalin.facebook.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;

import java.util.Map;

/**
 * The type Custom event rewarded video facebook.
 */
public class CustomEventRewardedVideoFacebook extends CustomEventRewardedVideo
        implements RewardedVideoAdListener {

    private final String tag = CustomEventRewardedVideoFacebook.class.getSimpleName();
    private CustomEventRewardedVideoListener listener;

    private RewardedVideoAd rewardedVideoAd;

    @Override
    public void destroy(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
        // With the field nulled, show does nothing until load creates a new ad.
        rewardedVideoAd = null;
    }

    @Override
    public void load(Context context, CustomEventRewardedVideoListener listener,
                     Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings) {
        Log.d(tag, "load rewarded video");
        // An ad from an earlier load is destroyed before it is replaced.
        destroy(context);
        // destroy leaves the listener alone; it is stored here so the missing-key branch below can
        // report through it.
        this.listener = listener;

        if (serverExtras.containsKey("instream_video_placement_id")) {
            String placementId = serverExtras.get("instream_video_placement_id");
            rewardedVideoAd = new RewardedVideoAd(context, placementId);
            rewardedVideoAd.setAdListener(this);
            rewardedVideoAd.loadAd();
        } else {
            if (this.listener != null) {
                this.listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d(tag, "Rewarded video ad clicked");
        if(listener != null) {
            listener.onRwdVideoAdClicked(tag);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d(tag, "Rewarded video ad loaded");
        if(listener != null) {
            listener.onRwdVideoAdLoaded(tag);
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Log.d(tag, "Rewarded video ad failed to load with code : " + error.getErrorCode()
                + " message = " + error.getErrorMessage());
        if (listener != null) {
            listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d(tag, "on rewarded video completed");
        if(listener != null) {
            // No reward data is passed; completion is signalled with null as the second argument.
            listener.onRwdVideoAdComplete(tag, null);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d(tag, "Rewarded video ad log impression from Facebook");
    }

    @Override
    public void onInvalidate() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
        listener = null;
    }

    @Override
    public void pause(Context context) {}

    @Override
    public void resume(Context context) {}

    @Override
    public void show() {
        Log.d(tag, "show rewarded video");
        // If the ad is missing or not yet loaded, show does nothing and sends no callback.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            rewardedVideoAd.show();
            if(listener != null) {
                // Opened is reported right after show() returns, not from an SDK display callback.
                listener.onRwdVideoAdOpened(tag);
            }
        }
    }

    @Override
    public void onRewardedVideoClosed() {
        Log.d(tag, "Rewarded video ad closed");
        if(listener != null) {
            listener.onRwdVideoAdClosed(tag);
        }
    }
}
