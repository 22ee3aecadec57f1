/*
 * Robolectric tests of the Chartboost adapters. One test runs the shared RewardedWaterfall helper
 * over three Chartboost entries. The others drive the rewarded, video and interstitial custom
 * events directly with a ListenerRecorder, idling the main looper after each step so posted
 * callbacks run in a fixed order. Tests set Chartboost.reward and Chartboost.click before a show.
 */
package com.galtalin.chartboost.internal.customevents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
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
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChartboostTest {
    private RewardedWaterfall run;

    @After
    public void stop() {
        if (run != null) {
            run.stop();
        }
    }

    @Test
    public void rewardedWaterfallPassesAppsWithoutFillAndPaysTheReward() throws Exception {
        Chartboost.reward = 3;
        // The entries are one without appSignature, one with an empty aNAppId, and one complete;
        // only the last should lead to the loaded ad that show uses.
        run = RewardedWaterfall.load("chartboost", "{\"aNAppId\": \"cb1\"}",
                "{\"aNAppId\": \"\", \"appSignature\": \"sig\"}", "{\"aNAppId\": \"cb1\", \"appSignature\": \"sig\"}");
        run.show();
        // The reward of 3 set above appears in the onRewarded record.
        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoAdOpened", "onRewarded::3",
                "onRewardedVideoAdClosed"), run.events);
    }

    @Test
    public void rewardedAndVideoAdaptersEachGetTheirCallbacksThroughTheOneSdkDelegate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same params, with app id and signature, go to both adapters.
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "cb1");
        params.put("appSignature", "sig");
        ListenerRecorder recorder = new ListenerRecorder();
        CustomEventRewardedVideoChartboost rewarded = new CustomEventRewardedVideoChartboost();
        CustomEventVideoChartboost video = new CustomEventVideoChartboost();
        rewarded.load(activity, recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(), params,
                new XmAdSettings());
        // Each idle runs the callbacks posted so far, which keeps the recorded order step by step.
        shadowOf(Looper.getMainLooper()).idle();
        video.load(activity, recorder.of(CustomEventVideoListener.class), new HashMap<>(), params, new XmAdSettings());
        shadowOf(Looper.getMainLooper()).idle();
        rewarded.show();
        shadowOf(Looper.getMainLooper()).idle();
        // A click dismisses the video without a close.
        Chartboost.click = true;
        video.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset so the later steps run without a click.
        Chartboost.click = false;
        // The rewarded adapter goes while the video's next load is pending.
        video.load(activity, recorder.of(CustomEventVideoListener.class), new HashMap<>(), params, new XmAdSettings());
        rewarded.onInvalidate();
        shadowOf(Looper.getMainLooper()).idle();
        // The final onVideoAdLoaded shows that the video's pending load still completes after the
        // rewarded adapter is invalidated.
        assertEquals(Arrays.asList("onRwdVideoAdLoaded", "onVideoAdLoaded", "onRwdVideoAdOpened", "onRwdVideoAdComplete",
                "onRwdVideoAdClosed", "onVideoAdOpened", "onVideoAdClicked", "onVideoAdComplete", "onVideoAdClosed",
                "onVideoAdLoaded"), recorder.calls);
    }

    @Test
    public void otherFormatsWithoutSignatureAreNoFill() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only aNAppId is given, with no appSignature.
        Map<String, String> params = Collections.singletonMap("aNAppId", "cb1");
        ListenerRecorder recorder = new ListenerRecorder();
        new CustomEventVideoChartboost().load(activity, recorder.of(CustomEventVideoListener.class), new HashMap<>(),
                params, new XmAdSettings());
        new CustomEventInterstitialChartboost().loadInterstitial(activity, recorder.of(CustomEventInterstitialListener.class),
                new HashMap<>(), params, new XmAdSettings());
        // Both loads fail synchronously with NETWORK_NO_FILL, since no looper is idled before the
        // check.
        assertEquals(Arrays.asList("onVideoAdFailedToLoad:NETWORK_NO_FILL", "onInterstitialFailedToLoad:NETWORK_NO_FILL"),
                recorder.calls);
    }
}
