package com.galtalin.startapp.internal.customevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.NetworkWaterfall;
import com.galtalin.base.ads.XmRewardedVideoAd;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo.CustomEventRewardedVideoListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    private final NetworkWaterfall app = new NetworkWaterfall();

    @After
    public void stopServer() {
        app.stop();
    }

    @Test
    public void rewardedWaterfallLoadsAndShowsStartApp() throws Exception {
        XmRewardedVideoAd ad = app.start("REWARDED_VIDEO", "REWARDED_VIDEO", "startapp", "{\"aNAppId\": \"sapp\"}", "")
                .rewardedVideoAd();

        ad.load(null);
        assertTrue(app.awaitHeard("onRewardedVideoAdLoaded"));
        assertTrue(ad.show());
        assertTrue(app.awaitHeard("onRewardedVideoAdClosed"));

        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoAdOpened", "onRewarded", "onRewardedVideoAdClosed"),
                app.heard.calls);
    }


    @Test
    public void rewardedVideoWithoutAppIdIsNoFill() {
        ListenerRecorder recorder = new ListenerRecorder();

        new CustomEventRewardedVideoStartApp().load(RuntimeEnvironment.getApplication(),
                recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(), new HashMap<>(), new XmAdSettings());

        assertEquals(Collections.singletonList("onRwdVideoAdFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }
}
