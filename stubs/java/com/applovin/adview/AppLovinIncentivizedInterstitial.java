// Stand-in for the AppLovin SDK: a rewarded ad; its show reports displayed, video began, the verified (or rejected) reward, video ended, then hidden.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
    /** The verified reward ("currency", "amount") that a watched ad grants; a test may set it. */
    public static Map<String, String> reward = new HashMap<>();

    static {
        reward.put("currency", "coins");
        reward.put("amount", "10");
    }

    /** Whether the server rejects the reward of a show; a test may set it. */
    public static boolean rejected;

    private final AppLovinSdk sdk;
    private AppLovinAd readyAd;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                readyAd = ad;
                listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return readyAd != null;
    }

    /**
     * Unlike the real SDK, this show displays nothing and ignores context and clickListener. With
     * no preloaded ad, every callback still runs, with a null ad.
     */
    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd ad = readyAd;
        final Map<String, String> granted = new HashMap<>(reward);
        final boolean reject = rejected;
        readyAd = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                displayListener.adDisplayed(ad);
                playbackListener.videoPlaybackBegan(ad);
                if (reject) {
                    rewardListener.userRewardRejected(ad, new HashMap<>());
                } else {
                    rewardListener.userRewardVerified(ad, granted);
                }
                // The stub always reports 100 percent viewed and fully watched.
                playbackListener.videoPlaybackEnded(ad, 100, true);
                displayListener.adHidden(ad);
            }
        });
    }
}
