/*
 * Checks the Tappx custom events. An interstitial waterfall served as the FULL_SCREEN format must
 * load, show and dismiss with no video callbacks. A banner load with an empty app key must fail as
 * invalid data.
 */
package com.galtalin.tappx.internal.customevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.NetworkWaterfall;
import com.galtalin.base.ads.XmFullScreenAdType;
import com.galtalin.base.ads.XmFullscreenAd;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner.CustomEventBannerListener;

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
public class TappxTest {
    private final NetworkWaterfall app = new NetworkWaterfall();

    @After
    public void stopServer() {
        app.stop();
    }

    @Test
    public void interstitialWaterfallLoadsAndShowsTappx() throws Exception {
        // Only aNAppId is given, because the interstitial here is configured by its app key alone.
        XmFullscreenAd ad = app.start("FULL_SCREEN", "INTERSTITIAL", "tappx", "{\"aNAppId\": \"tkey\"}", "").fullscreenAd();

        ad.load(XmFullScreenAdType.FULL_SCREEN_TYPE_DEFAULT);
        assertTrue(app.awaitHeard("onFullScreenAdLoaded"));
        ad.show();
        assertTrue(app.awaitHeard("onFullScreenAdDismissed"));

        assertEquals(Arrays.asList("onFullScreenAdLoaded", "onFullScreenAdShown", "onFullScreenAdDismissed"), app.heard.calls);
    }


    @Test
    public void emptyAppKeyIsInvalidData() {
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "");
        ListenerRecorder recorder = new ListenerRecorder();

        // The failure is checked with no wait, so it must be reported during loadBanner. Tappx
        // reports INVALID_DATA here, where several other networks in these tests report
        // NETWORK_NO_FILL for a missing id.
        new CustomEventBannerTappx().loadBanner(RuntimeEnvironment.getApplication(), recorder.of(CustomEventBannerListener.class),
                new HashMap<>(), params, new XmAdSettings());

        assertEquals(Collections.singletonList("onBannerFailedToLoad:INVALID_DATA"), recorder.calls);
    }
}
