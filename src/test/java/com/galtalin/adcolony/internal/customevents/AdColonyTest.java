/*
 * Tests AdColony through the SDK. A rewarded waterfall must pass an entry with an empty zone
 * before a zone1 entry fills and pays the set reward. A video load given only the app id must
 * report INVALID_DATA.
 */
package com.galtalin.adcolony.internal.customevents;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyReward;
import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.RewardedWaterfall;
import com.galtalin.base.ads.adsettings.XmAdSettings;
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
public class AdColonyTest {
    private RewardedWaterfall run;

    @After
    public void stop() {
        if (run != null) {
            run.stop();
        }
    }

    @Test
    public void rewardedWaterfallPassesZonesWithoutFillAndPaysTheReward() throws Exception {
        // Sets the reward that AdColony hands out, expected back as onRewarded:gems:3.
        AdColony.reward = new AdColonyReward("gems", 3);
        // Three entries: the first has no zone and the second an empty one, so both must fail
        // before zone1 fills. load checks this as 1:101: and 2:102: inside the tracker hit for
        // aNId=3:103:.
        run = RewardedWaterfall.load("adcolony", "{\"aNAppId\": \"app1\"}",
                "{\"aNAppId\": \"app1\", \"rewarded_video_zone_id\": \"\"}",
                "{\"aNAppId\": \"app1\", \"rewarded_video_zone_id\": \"zone1\"}");
        run.show();
        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoAdOpened", "onRewardedVideoStarted",
                "onRewarded:gems:3", "onRewardedVideoAdClosed"), run.events);
    }

    @Test
    public void videoWithoutZoneIsInvalidData() {
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "app1");
        ListenerRecorder recorder = new ListenerRecorder();
        // Only aNAppId is given, so the load reports INVALID_DATA through the listener and nothing
        // else is recorded.
        new CustomEventVideoAdColony().load(Robolectric.buildActivity(Activity.class).setup().get(),
                recorder.of(CustomEventVideoListener.class), new HashMap<>(), params, new XmAdSettings());
        assertEquals(Collections.singletonList("onVideoAdFailedToLoad:INVALID_DATA"), recorder.calls);
    }
}
