package com.galtalin.chartboost.internal.customevents;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.RewardedWaterfall;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial.CustomEventInterstitialListener;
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
        run = RewardedWaterfall.load("chartboost", "{\"aNAppId\": \"cb1\"}",
                "{\"aNAppId\": \"\", \"appSignature\": \"sig\"}", "{\"aNAppId\": \"cb1\", \"appSignature\": \"sig\"}");
        run.show();
        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoAdOpened", "onRewarded::3",
                "onRewardedVideoAdClosed"), run.events);
    }

    @Test
    public void otherFormatsWithoutSignatureAreNoFill() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> params = Collections.singletonMap("aNAppId", "cb1");
        ListenerRecorder recorder = new ListenerRecorder();
        new CustomEventVideoChartboost().load(activity, recorder.of(CustomEventVideoListener.class), new HashMap<>(),
                params, new XmAdSettings());
        new CustomEventInterstitialChartboost().loadInterstitial(activity, recorder.of(CustomEventInterstitialListener.class),
                new HashMap<>(), params, new XmAdSettings());
        assertEquals(Arrays.asList("onVideoAdFailedToLoad:NETWORK_NO_FILL", "onInterstitialFailedToLoad:NETWORK_NO_FILL"),
                recorder.calls);
    }
}
