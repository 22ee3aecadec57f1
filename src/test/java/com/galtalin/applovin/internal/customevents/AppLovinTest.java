/*
 * Tests the AppLovin custom events. A rewarded waterfall must skip an entry without a key and pay
 * the verified reward. A rejected reward must not be paid even after an earlier verified one on
 * the same event. Video and interstitial loads without a key must report INVALID_DATA.
 */
package com.galtalin.applovin.internal.customevents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.RewardedWaterfall;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial.CustomEventInterstitialListener;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo.CustomEventRewardedVideoListener;
import com.galtalin.base.ads.internal.video.CustomEventVideo.CustomEventVideoListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AppLovinTest {
    private RewardedWaterfall run;

    @After
    public void stop() {
        if (run != null) {
            run.stop();
        }
    }

    @Test
    public void rewardedWaterfallPassesMissingKeyAndPaysTheVerifiedReward() throws Exception {
        // amount is the string 2.6, and the app hears 3 rather than a truncated 2.
        AppLovinIncentivizedInterstitial.reward.put("currency", "gems");
        AppLovinIncentivizedInterstitial.reward.put("amount", "2.6");
        // The empty first entry has no aNAppId and must fail before the key1 entry fills. load
        // checks this as 1:101: within the hit for aNId=2:102:.
        run = RewardedWaterfall.load("applovin", "{}", "{\"aNAppId\": \"key1\"}");
        run.show();
        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoAdOpened", "onRewardedVideoStarted",
                "onRewarded:gems:3", "onRewardedVideoAdClosed"), run.events);
    }

    @Test
    public void rejectedRewardAfterAVerifiedOneIsNotPaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListenerRecorder recorder = new ListenerRecorder();
        CustomEventRewardedVideoAppLovin event = new CustomEventRewardedVideoAppLovin();
        // The same event object is loaded and shown twice: first with the reward verified, then
        // rejected.
        for (boolean rejected : new boolean[] {false, true}) {
            AppLovinIncentivizedInterstitial.rejected = rejected;
            event.load(activity, recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(),
                    Collections.singletonMap("aNAppId", "key1"), new XmAdSettings());
            // Idling the main looper runs the callbacks posted to it before show, and again before
            // the next round starts.
            shadowOf(Looper.getMainLooper()).idle();
            event.show();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Resets the static flag so later tests start with rewards accepted.
        AppLovinIncentivizedInterstitial.rejected = false;
        // Round one includes onRwdVideoAdComplete. Round two goes from started straight to closed,
        // so the verified reward from round one is not carried over.
        assertEquals(Arrays.asList("onRwdVideoAdLoaded", "onRwdVideoAdOpened", "onRwdVideoAdStartedPlaying",
                "onRwdVideoAdComplete", "onRwdVideoAdClosed", "onRwdVideoAdLoaded", "onRwdVideoAdOpened",
                "onRwdVideoAdStartedPlaying", "onRwdVideoAdClosed"), recorder.calls);
    }

    @Test
    public void otherFormatsWithoutKeyAreInvalidData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListenerRecorder recorder = new ListenerRecorder();
        // Both video and interstitial get empty serverExtras, so neither has aNAppId.
        new CustomEventVideoAppLovin().load(activity, recorder.of(CustomEventVideoListener.class), new HashMap<>(),
                new HashMap<>(), new XmAdSettings());
        new CustomEventInterstitialAppLovin().loadInterstitial(activity, recorder.of(CustomEventInterstitialListener.class),
                new HashMap<>(), new HashMap<>(), new XmAdSettings());
        assertEquals(Arrays.asList("onVideoAdFailedToLoad:INVALID_DATA", "onInterstitialFailedToLoad:INVALID_DATA"),
                recorder.calls);
    }
}
