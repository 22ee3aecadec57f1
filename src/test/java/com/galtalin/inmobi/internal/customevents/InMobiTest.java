/*
 * Checks the InMobi custom events. A banner waterfall started through NetworkWaterfall must place
 * an InMobiBanner in the XmAdView. A video load with an app id but no placement id must report no
 * fill at once.
 */
package com.galtalin.inmobi.internal.customevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.NetworkWaterfall;
import com.galtalin.base.ads.XmAdView;
import com.inmobi.ads.InMobiBanner;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.video.CustomEventVideo.CustomEventVideoListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InMobiTest {
    private final NetworkWaterfall app = new NetworkWaterfall();

    @After
    public void stopServer() {
        app.stop();
    }

    @Test
    public void bannerWaterfallLoadsInMobiIntoTheView() throws Exception {
        XmAdView view = app.start("BANNER", "BANNER", "inmobi", "{\"aNAppId\": \"imacct\", \"banner_placement_id\": \"1500\"}", "")
                .adView();

        view.loadAd(null);
        // The test waits for the callback before reading heard.calls, since loadAd does not report
        // synchronously here.
        assertTrue(app.awaitHeard("onBannerAdLoaded"));

        assertEquals(Collections.singletonList("onBannerAdLoaded"), app.heard.calls);
        // The loaded banner is expected as the first child of the view.
        assertTrue(view.getChildAt(0) instanceof InMobiBanner);
    }


    @Test
    public void videoWithoutPlacementIdIsNoFill() {
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "imacct");
        ListenerRecorder recorder = new ListenerRecorder();

        // Nothing waits here, so the failure must be recorded by the time load returns.
        new CustomEventVideoInMobi().load(RuntimeEnvironment.getApplication(), recorder.of(CustomEventVideoListener.class),
                new HashMap<>(), params, new XmAdSettings());

        assertEquals(Collections.singletonList("onVideoAdFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }
}
