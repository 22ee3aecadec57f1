/*
 * Checks the ironSource custom events against the IronSource class, whose static fields the tests
 * set directly. A rewarded waterfall run through NetworkWaterfall must deliver the configured
 * reward. Direct loads cover failed shows, an invalidate that comes before a show's answer, an
 * empty placement id, and a second load after an ad was shown. IronSource state lives in static
 * fields that outlast a test, so one test resets showFails and another first uses up a ready ad.
 */
package com.galtalin.ironsource.internal.customevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.NetworkWaterfall;
import com.galtalin.base.SdkTestSupport;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.XmRewardedVideoAd;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial.CustomEventInterstitialListener;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo.CustomEventRewardedVideoListener;
import com.ironsource.mediationsdk.IronSource;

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
public class IronSourceTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty recorder and a
     * fresh activity.
     */
    private final ListenerRecorder recorder = new ListenerRecorder();
    private final NetworkWaterfall app = new NetworkWaterfall();

    @After
    public void stopServer() {
        app.stop();
    }

    @Test
    public void rewardedWaterfallLoadsAndShowsIronSource() throws Exception {
        // Set before start so the reward reaching onRewarded carries these values, which the last
        // assertions check.
        IronSource.rewardName = "gems";
        IronSource.rewardAmount = 3;
        XmRewardedVideoAd ad = app.start("REWARDED_VIDEO", "REWARDED_VIDEO", "ironsrc",
                "{\"aNAppId\": \"isapp\", \"rewarded_placement_id\": \"rv\"}", "").rewardedVideoAd();

        ad.load(null);
        assertTrue(app.awaitHeard("onRewardedVideoAdLoaded"));
        assertTrue(ad.show());
        assertTrue(app.awaitHeard("onRewardedVideoAdClosed"));

        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoStarted", "onRewardedVideoAdOpened",
                "onRewardedVideoStarted", "onRewarded", "onRewardedVideoAdClosed"), app.heard.calls);
        XmRewardItem reward = (XmRewardItem) app.heard.lastArgs.get("onRewarded")[0];
        assertEquals("gems", reward.getType());
        assertEquals(3, reward.getAmount());
    }

    @Test
    public void showsThatTheSdkFailsAreReported() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "isapp");
        params.put("rewarded_placement_id", "rv");
        CustomEventRewardedVideoIronSource event = new CustomEventRewardedVideoIronSource();
        event.load(activity, recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(), params, new XmAdSettings());
        // Both ads must be loaded before showFails is set, so the failures come from show and not
        // from load. The waits allow 5 s for the SDK to start.
        assertTrue(SdkTestSupport.await(() -> recorder.calls.contains("onRwdVideoAdLoaded"), 5000));
        CustomEventInterstitialIronSource interstitial = loadInterstitial("is1");
        assertTrue(SdkTestSupport.await(() -> recorder.calls.contains("onInterstitialLoaded"), 5000));
        IronSource.showFails = true;
        event.show();
        interstitial.showInterstitial();
        // Drains the main looper so callbacks posted by the two shows run before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // Reset before asserting, so a failing assertion does not leave later tests showing with
        // failures.
        IronSource.showFails = false;
        // A failed interstitial show is expected through onInterstitialFailedToLoad. The rewarded
        // event is expected to report starting to play before its failure to play.
        assertEquals(Arrays.asList("onRwdVideoAdLoaded", "onInterstitialLoaded", "onRwdVideoAdStartedPlaying",
                "onInterstitialFailedToLoad:NETWORK_NO_FILL", "onRwdVideoAdFailedToPlay:NETWORK_NO_FILL"), recorder.calls);
    }

    @Test
    public void interstitialInvalidatedBeforeTheAnswerToItsShowRuns() {
        // Uses up an ad that an earlier test left ready, so that none is ready.
        IronSource.removeInterstitialListener();
        IronSource.showInterstitial(null);
        CustomEventInterstitialIronSource event = loadInterstitial("");
        event.showInterstitial();
        // Invalidated before the looper is drained, so whatever the show posted runs after
        // invalidation. The expected calls hold only the load failure for the empty placement id.
        event.onInvalidate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("onInterstitialFailedToLoad:INVALID_DATA"), recorder.calls);
    }

    /**
     * Loads an interstitial for app isapp and the given placement into the shared recorder. It
     * returns the event so callers can show or invalidate it.
     */
    private CustomEventInterstitialIronSource loadInterstitial(String placementId) {
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "isapp");
        params.put("interstitial_placement_id", placementId);
        CustomEventInterstitialIronSource event = new CustomEventInterstitialIronSource();
        event.loadInterstitial(activity, recorder.of(CustomEventInterstitialListener.class), new HashMap<>(), params, new XmAdSettings());
        return event;
    }

    @Test
    public void emptyPlacementIdIsInvalidData() {
        loadInterstitial("");
        assertEquals(Collections.singletonList("onInterstitialFailedToLoad:INVALID_DATA"), recorder.calls);
    }

    @Test
    public void interstitialLoadsAgainAfterOneWasShown() throws Exception {
        CustomEventInterstitialIronSource first = loadInterstitial("is1");
        assertTrue(SdkTestSupport.await(() -> recorder.calls.contains("onInterstitialLoaded"), 5000));
        first.showInterstitial();
        assertTrue(SdkTestSupport.await(() -> recorder.calls.contains("onInterstitialDismissed"), 2000));
        // Invalidated, and the recorder cleared, so the next assertion sees only the second load's
        // calls.
        first.onInvalidate();
        recorder.calls.clear();

        // IronSource is started now, so this load takes the other branch.
        loadInterstitial("is1");
        // Waits for the first call of any kind, then requires it to be the only one. A failure
        // callback or a second callback present by then makes the test fail.
        assertTrue(SdkTestSupport.await(() -> !recorder.calls.isEmpty(), 2000));
        assertEquals(Arrays.asList("onInterstitialLoaded"), recorder.calls);
    }
}
