/*
 * Checks the Facebook custom events in two ways. A rewarded waterfall is run through
 * RewardedWaterfall and shown. Separately, the video, interstitial and banner events are loaded
 * directly with no params, and each is expected to report no fill.
 */
package com.galtalin.facebook.internal.customevents;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.RewardedWaterfall;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner.CustomEventBannerListener;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial.CustomEventInterstitialListener;
import com.galtalin.base.ads.internal.video.CustomEventVideo.CustomEventVideoListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private RewardedWaterfall run;

    @After
    public void stop() {
        if (run != null) {
            run.stop();
        }
    }

    @Test
    public void rewardedWaterfallPassesPlacementsWithoutFillAndShows() throws Exception {
        // Three param sets are given for facebook: none, an empty placement id, and fb1. The
        // expected events hold a single load and no failure, so the first two must be passed over
        // without reaching the app.
        run = RewardedWaterfall.load("facebook", "{}", "{\"instream_video_placement_id\": \"\"}",
                "{\"instream_video_placement_id\": \"fb1\"}");
        run.show();
        // Audience Network's rewarded video tells no reward, so the app gets none.
        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoAdOpened", "onRewarded:null",
                "onRewardedVideoAdClosed"), run.events);
    }

    @Test
    public void otherFormatsWithoutPlacementAreNoFill() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListenerRecorder recorder = new ListenerRecorder();
        // One recorder backs all three listeners, so its list keeps the order of the three loads.
        // Nothing waits or idles the looper before the assertion, so each failure must be reported
        // by the time its load returns.
        new CustomEventVideoFacebook().load(activity, recorder.of(CustomEventVideoListener.class), new HashMap<>(),
                new HashMap<>(), new XmAdSettings());
        new CustomEventInterstitialFacebook().loadInterstitial(activity, recorder.of(CustomEventInterstitialListener.class),
                new HashMap<>(), new HashMap<>(), new XmAdSettings());
        new CustomEventBannerFacebook().loadBanner(activity, recorder.of(CustomEventBannerListener.class), new HashMap<>(),
                new HashMap<>(), new XmAdSettings());
        assertEquals(Arrays.asList("onVideoAdFailedToLoad:NETWORK_NO_FILL", "onInterstitialFailedToLoad:NETWORK_NO_FILL",
                "onBannerFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }
}
