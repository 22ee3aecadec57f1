/*
 * Checks the Vungle custom events. The init answer must store the network's placement ids through
 * SharedPrefUtil, and then a rewarded waterfall must load, show and reward. Direct loads check
 * that an empty placement id gives no fill. They also check that an ad closed before its end
 * reports closed with no completion or reward. Vungle.watchedToEnd is static, so the last test
 * restores it in a finally block.
 */
package com.galtalin.vungle.internal.customevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.NetworkWaterfall;
import com.galtalin.base.SdkTestSupport;
import com.galtalin.base.ads.XmRewardedVideoAd;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo.CustomEventRewardedVideoListener;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo.CustomEventVideoListener;
import com.vungle.warren.Vungle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VungleTest {
    private final NetworkWaterfall app = new NetworkWaterfall();

    @After
    public void stopServer() {
        app.stop();
    }

    @Test
    public void initAnswerStoresPlacementIdsAndRewardedWaterfallPlaysVungle() throws Exception {
        // The last argument carries a networks object whose vungle entry lists RWD1 and VID1. The
        // test expects both to be stored from the init answer, in that order.
        XmRewardedVideoAd ad = app.start("REWARDED_VIDEO", "REWARDED_VIDEO", "vungle",
                "{\"aNAppId\": \"vapp\", \"rewarded_placement_id\": \"RWD1\"}",
                ", \"networks\": {\"vungle\": {\"aNAppId\": \"vapp\", \"rewarded_placement_id\": \"RWD1\", \"video_placement_id\": \"VID1\"}}")
                .rewardedVideoAd();
        // The ids are stored after start returns, so the size is polled for up to 5 s before the
        // list is compared.
        assertTrue(SdkTestSupport.await(() -> SharedPrefUtil.getVunglePlacementIds(app.activity).size() == 2, 5000));
        assertEquals(Arrays.asList("RWD1", "VID1"), SharedPrefUtil.getVunglePlacementIds(app.activity));

        ad.load(null);
        assertTrue(app.awaitHeard("onRewardedVideoAdLoaded"));
        assertTrue(ad.show());
        assertTrue(app.awaitHeard("onRewardedVideoAdClosed"));

        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoAdOpened", "onRewardedVideoStarted", "onRewarded",
                "onRewardedVideoAdClosed"), app.heard.calls);
    }

    @Test
    public void emptyPlacementIdIsNoFill() {
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "vapp");
        // The key is present but empty, unlike a missing key, yet it must still fail with no fill
        // during load.
        params.put("rewarded_placement_id", "");
        ListenerRecorder recorder = new ListenerRecorder();

        new CustomEventRewardedVideoVungle().load(RuntimeEnvironment.getApplication(),
                recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(), params, new XmAdSettings());

        assertEquals(Collections.singletonList("onRwdVideoAdFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }

    @Test
    public void adClosedBeforeItsEndIsReportedClosedWithoutComplete() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "vapp");
        params.put("rewarded_placement_id", "RWD1");
        params.put("video_placement_id", "VID1");
        ListenerRecorder rewarded = new ListenerRecorder();
        ListenerRecorder video = new ListenerRecorder();
        CustomEventRewardedVideoVungle rewardedAd = new CustomEventRewardedVideoVungle();
        CustomEventVideoVungle videoAd = new CustomEventVideoVungle();
        rewardedAd.load(RuntimeEnvironment.getApplication(), rewarded.of(CustomEventRewardedVideoListener.class), new HashMap<>(),
                params, new XmAdSettings());
        videoAd.load(RuntimeEnvironment.getApplication(), video.of(CustomEventVideoListener.class), new HashMap<>(), params,
                new XmAdSettings());
        // Both events load with the same params map, which holds both placement ids. Each recorder
        // must hold exactly its load result before the shows.
        assertTrue(SdkTestSupport.await(() -> rewarded.calls.size() == 1 && video.calls.size() == 1, 5000));

        Vungle.watchedToEnd = false;
        try {
            rewardedAd.show();
            videoAd.show();
            // The result is not asserted. If fewer callbacks arrive, the list comparisons below
            // fail and show which ones are missing.
            SdkTestSupport.await(() -> rewarded.calls.size() == 4 && video.calls.size() == 4, 2000);
        } finally {
            // Restored even if a show throws, so later tests get ads watched to the end.
            Vungle.watchedToEnd = true;
        }

        // For both formats, closed follows started playing directly, with no completion or reward
        // callback in between.
        assertEquals(Arrays.asList("onRwdVideoAdLoaded", "onRwdVideoAdOpened", "onRwdVideoAdStartedPlaying", "onRwdVideoAdClosed"),
                rewarded.calls);
        assertEquals(Arrays.asList("onVideoAdLoaded", "onVideoAdOpened", "onVideoAdStartedPlaying", "onVideoAdClosed"), video.calls);
    }
}
