/*
 * Checks the StartApp custom events. A rewarded waterfall that needs only an app id must load,
 * show and reward. Direct loads of the rewarded and video events cover a missing app id and an age
 * setting that is not a number. They also cover shows that must add no callback when there is no
 * ad to show.
 */
package com.galtalin.startapp.internal.customevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.NetworkWaterfall;
import com.galtalin.base.SdkTestSupport;
import com.galtalin.base.ads.XmRewardedVideoAd;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo.CustomEventRewardedVideoListener;
import com.galtalin.base.ads.internal.video.CustomEventVideo.CustomEventVideoListener;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        // The params hold only aNAppId, because the rewarded event is given no placement id.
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

        // Both maps are empty, so aNAppId is absent, and no fill must be recorded before load
        // returns.
        new CustomEventRewardedVideoStartApp().load(RuntimeEnvironment.getApplication(),
                recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(), new HashMap<>(), new XmAdSettings());

        assertEquals(Collections.singletonList("onRwdVideoAdFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }

    @Test
    public void ageThatIsNotANumberStillLoads() throws Exception {
        ListenerRecorder recorder = new ListenerRecorder();

        new CustomEventRewardedVideoStartApp().load(Robolectric.buildActivity(Activity.class).setup().get(),
                recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(), Collections.singletonMap("aNAppId", "sapp"),
                new XmAdSettings(false, null, new JSONObject().put("age", "twenty"), null));

        assertTrue(SdkTestSupport.await(() -> recorder.calls.contains("onRwdVideoAdLoaded"), 5000));
    }

    @Test
    public void showWithoutAnAdIsOnlyLogged() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListenerRecorder recorder = new ListenerRecorder();
        CustomEventRewardedVideoStartApp rewarded = new CustomEventRewardedVideoStartApp();
        CustomEventVideoStartApp video = new CustomEventVideoStartApp();
        rewarded.load(activity, recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(),
                Collections.singletonMap("aNAppId", "sapp"), new XmAdSettings());
        // The rewarded ad is loaded first so that its later show comes after destroy rather than
        // before any load.
        assertTrue(SdkTestSupport.await(() -> recorder.calls.contains("onRwdVideoAdLoaded"), 5000));
        // With empty params the video event must fail with no fill, which is the second expected
        // call.
        video.load(activity, recorder.of(CustomEventVideoListener.class), new HashMap<>(), new HashMap<>(), new XmAdSettings());

        // Neither show may add a callback: one comes after destroy, the other after a failed load.
        // So the list keeps only the two load results.
        rewarded.destroy(activity);
        rewarded.show();
        video.show();

        assertEquals(Arrays.asList("onRwdVideoAdLoaded", "onVideoAdFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }
}
