/*
 * Tests the AdMob custom events. A rewarded waterfall must skip entries without an ad unit and pay
 * the set reward. Video, interstitial, banner and rewarded loads without an ad unit must fail
 * through their listeners. Calls made after such a failed load must not throw.
 */
package com.galtalin.admob.internal.customevents;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.RewardedWaterfall;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner.CustomEventBannerListener;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial.CustomEventInterstitialListener;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo.CustomEventRewardedVideoListener;
import com.galtalin.base.ads.internal.video.CustomEventVideo.CustomEventVideoListener;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {
    private RewardedWaterfall run;

    @After
    public void stop() {
        if (run != null) {
            run.stop();
        }
    }

    @Test
    public void rewardedWaterfallPassesUnitsWithoutFillAndPaysTheReward() throws Exception {
        // The type and amount set here come back to the app as onRewarded:gems:3.
        MobileAds.rewardType = "gems";
        MobileAds.rewardAmount = 3;
        // Three entries, so last is 3. The empty object and the empty ad unit must both fail
        // before unit1 fills, which load checks as 1:101: and 2:102: within the hit for
        // aNId=3:103:.
        run = RewardedWaterfall.load("admob", "{}", "{\"rewarded_video_adunit_id\": \"\"}",
                "{\"rewarded_video_adunit_id\": \"unit1\"}");
        run.show();
        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoAdOpened", "onRewardedVideoStarted",
                "onRewarded:gems:3", "onRewardedVideoAdClosed"), run.events);
    }

    @Test
    public void otherFormatsWithoutAdUnitFail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListenerRecorder recorder = new ListenerRecorder();
        // All three loads get empty serverExtras, so none has an ad unit.
        new CustomEventVideoAdmob().load(activity, recorder.of(CustomEventVideoListener.class), new HashMap<>(),
                new HashMap<>(), new XmAdSettings());
        new CustomEventInterstitialAdmob().loadInterstitial(activity, recorder.of(CustomEventInterstitialListener.class),
                new HashMap<>(), new HashMap<>(), new XmAdSettings());
        new CustomEventBannerAdmob().loadBanner(activity, recorder.of(CustomEventBannerListener.class), new HashMap<>(),
                new HashMap<>(), new XmAdSettings());
        // Formats differ on a missing ad unit: video reports INVALID_DATA, while interstitial and
        // banner report NETWORK_NO_FILL. Entries appear in the order the loads were made.
        assertEquals(Arrays.asList("onVideoAdFailedToLoad:INVALID_DATA", "onInterstitialFailedToLoad:NETWORK_NO_FILL",
                "onBannerFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }

    @Test
    public void callsAfterALoadWithoutAdUnitDoNotCrash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListenerRecorder recorder = new ListenerRecorder();
        CustomEventRewardedVideoAdmob rewarded = new CustomEventRewardedVideoAdmob();
        rewarded.load(activity, recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(), new HashMap<>(),
                new XmAdSettings());
        rewarded.pause(activity);
        rewarded.resume(activity);
        rewarded.show();
        rewarded.destroy(activity);
        CustomEventInterstitialAdmob interstitial = new CustomEventInterstitialAdmob();
        interstitial.loadInterstitial(activity, recorder.of(CustomEventInterstitialListener.class), new HashMap<>(),
                new HashMap<>(), new XmAdSettings());
        interstitial.showInterstitial();
        // Rewarded video, like the interstitial, reports a missing ad unit as NETWORK_NO_FILL
        // rather than INVALID_DATA.
        assertEquals(Arrays.asList("onRwdVideoAdFailedToLoad:NETWORK_NO_FILL", "onInterstitialFailedToLoad:NETWORK_NO_FILL"),
                recorder.calls);
    }
}
