/*
 * Checks the Smaato custom events. A video waterfall, served as the FULL_SCREEN format through
 * NetworkWaterfall, must load, show and play to completion. Direct loads of the rewarded and video
 * events with bad or empty ids must each report no fill at once. Pause and resume are also called
 * on events that never loaded.
 */
package com.galtalin.smaato.internal.customevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.NetworkWaterfall;
import com.galtalin.base.ads.XmFullScreenAdType;
import com.galtalin.base.ads.XmFullscreenAd;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo.CustomEventRewardedVideoListener;
import com.galtalin.base.ads.internal.video.CustomEventVideo.CustomEventVideoListener;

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
public class SmaatoTest {
    private final NetworkWaterfall app = new NetworkWaterfall();

    @After
    public void stopServer() {
        app.stop();
    }

    @Test
    public void videoWaterfallLoadsAndShowsSmaato() throws Exception {
        // The full-screen ad is paired with VIDEO and given a video_adspace_id, so the expected
        // events include onVideoStarted and onVideoCompleted between shown and dismissed.
        XmFullscreenAd ad = app.start("FULL_SCREEN", "VIDEO", "smaato", "{\"aNAppId\": \"1100\", \"video_adspace_id\": \"130\"}", "")
                .fullscreenAd();

        ad.load(XmFullScreenAdType.FULL_SCREEN_TYPE_DEFAULT);
        // Each step waits for its callback, since loading and showing finish asynchronously.
        assertTrue(app.awaitHeard("onFullScreenAdLoaded"));
        ad.show();
        assertTrue(app.awaitHeard("onFullScreenAdDismissed"));

        assertEquals(Arrays.asList("onFullScreenAdLoaded", "onFullScreenAdShown", "onVideoStarted", "onVideoCompleted",
                "onFullScreenAdDismissed"), app.heard.calls);
    }


    @Test
    public void adspaceIdThatIsNotDigitsIsNoFill() {
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "1100");
        // A non-empty id containing a letter must still be refused before any ad arrives, and the
        // failure is there when load returns.
        params.put("rewarded_video_adspace_id", "13a");
        ListenerRecorder recorder = new ListenerRecorder();

        new CustomEventRewardedVideoSmaato().load(RuntimeEnvironment.getApplication(),
                recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(), params, new XmAdSettings());

        assertEquals(Collections.singletonList("onRwdVideoAdFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }

    @Test
    public void emptyIdIsNoFill() {
        Map<String, String> rewardedParams = new HashMap<>();
        rewardedParams.put("aNAppId", "1100");
        rewardedParams.put("rewarded_video_adspace_id", "");
        Map<String, String> videoParams = new HashMap<>();
        // The two events fail on different keys: the rewarded one on an empty adspace id, and the
        // video one on an empty app id alongside a valid adspace id.
        videoParams.put("aNAppId", "");
        videoParams.put("video_adspace_id", "130");
        ListenerRecorder recorder = new ListenerRecorder();

        new CustomEventRewardedVideoSmaato().load(RuntimeEnvironment.getApplication(),
                recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(), rewardedParams, new XmAdSettings());
        new CustomEventVideoSmaato().load(RuntimeEnvironment.getApplication(),
                recorder.of(CustomEventVideoListener.class), new HashMap<>(), videoParams, new XmAdSettings());

        // One recorder serves both listeners, so the list keeps the order of the two loads.
        assertEquals(Arrays.asList("onRwdVideoAdFailedToLoad:NETWORK_NO_FILL", "onVideoAdFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }

    @Test
    public void pauseAndResumeDoNotThrow() {
        Context context = RuntimeEnvironment.getApplication();
        CustomEventRewardedVideoSmaato rewarded = new CustomEventRewardedVideoSmaato();
        CustomEventVideoSmaato video = new CustomEventVideoSmaato();

        rewarded.pause(context);
        rewarded.resume(context);
        video.pause(context);
        video.resume(context);
    }
}
