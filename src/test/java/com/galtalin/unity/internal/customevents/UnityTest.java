/*
 * Checks the Unity custom events against the UnityAds class, whose static placements collection
 * the tests fill before loading. A rewarded waterfall must load, show and reward. Direct loads
 * check that a missing placement gives no fill. They also check that a loaded video event passes
 * on nothing from other placements and shows nothing once invalidated.
 */
package com.galtalin.unity.internal.customevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.NetworkWaterfall;
import com.galtalin.base.SdkTestSupport;
import com.galtalin.base.ads.XmRewardedVideoAd;
import com.unity3d.ads.UnityAds;
import com.galtalin.base.ads.adsettings.XmAdSettings;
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
public class UnityTest {
    private final NetworkWaterfall app = new NetworkWaterfall();

    @After
    public void stopServer() {
        app.stop();
    }

    @Test
    public void rewardedWaterfallLoadsAndShowsUnity() throws Exception {
        // The rewarded_video param below names this same placement.
        UnityAds.placements.add("rewardedVideo");
        XmRewardedVideoAd ad = app.start("REWARDED_VIDEO", "REWARDED_VIDEO", "unity",
                "{\"aNAppId\": \"game1\", \"rewarded_video\": \"rewardedVideo\"}", "").rewardedVideoAd();

        ad.load(null);
        assertTrue(app.awaitHeard("onRewardedVideoAdLoaded"));
        assertTrue(ad.show());
        assertTrue(app.awaitHeard("onRewardedVideoAdClosed"));

        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoAdOpened", "onRewardedVideoStarted", "onRewarded",
                "onRewardedVideoAdClosed"), app.heard.calls);
    }


    @Test
    public void rewardedVideoWithoutPlacementIsNoFill() {
        Map<String, String> params = new HashMap<>();
        // Only aNAppId is set, with no placement key, and the failure must be recorded by the time
        // load returns.
        params.put("aNAppId", "game1");
        ListenerRecorder recorder = new ListenerRecorder();

        new CustomEventRewardedVideoUnity().load(Robolectric.buildActivity(Activity.class).setup().get(),
                recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(), params, new XmAdSettings());

        assertEquals(Collections.singletonList("onRwdVideoAdFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }

    @Test
    public void videoHearsNothingOfOtherPlacementsNorAfterInvalidate() throws Exception {
        // Both placements are added so the rewarded one can be shown directly below while this
        // event holds the video placement.
        UnityAds.placements.addAll(Arrays.asList("video", "rewardedVideo"));
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "game1");
        params.put("video", "video");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListenerRecorder recorder = new ListenerRecorder();
        CustomEventVideoUnity ad = new CustomEventVideoUnity();
        ad.load(activity, recorder.of(CustomEventVideoListener.class), new HashMap<>(), params, new XmAdSettings());
        assertTrue(SdkTestSupport.await(() -> recorder.calls.contains("onVideoAdLoaded"), 5000));

        // A state change for another placement, and a NO_FILL for its own placement after loading,
        // must both leave the recorder untouched.
        ad.onUnityAdsPlacementStateChanged("rewardedVideo", UnityAds.PlacementState.NO_FILL, UnityAds.PlacementState.NO_FILL);
        ad.onUnityAdsPlacementStateChanged("video", UnityAds.PlacementState.NO_FILL, UnityAds.PlacementState.NO_FILL);
        // Shows the other placement through UnityAds itself. Draining the looper lets any callback
        // it posts run before invalidation.
        UnityAds.show(activity, "rewardedVideo");
        shadowOf(Looper.getMainLooper()).idle();
        // After invalidation, show must report nothing. The second drain runs anything it posted
        // before the assertion.
        ad.onInvalidate();
        ad.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("onVideoAdLoaded"), recorder.calls);
    }
}
