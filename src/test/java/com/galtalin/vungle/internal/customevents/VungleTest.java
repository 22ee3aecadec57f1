package com.galtalin.vungle.internal.customevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import adserver.AdServer;

import com.galtalin.base.GaltaLin;
import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.SdkTestSupport;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo.CustomEventRewardedVideoListener;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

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
    private AdServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void initAnswerStoresVunglePlacementIds() throws Exception {
        server = SdkTestSupport.startServer("{\"networks\": {\"vungle\": {\"aNAppId\": \"vapp\","
                + " \"rewarded_placement_id\": \"RWD1\", \"video_placement_id\": \"VID1\"}}}");
        Application app = RuntimeEnvironment.getApplication();

        GaltaLin.init(app, "pub1", "app1");

        assertTrue(SdkTestSupport.await(() -> SharedPrefUtil.getVunglePlacementIds(app).size() == 2, 5000));
        assertEquals(Arrays.asList("RWD1", "VID1"), SharedPrefUtil.getVunglePlacementIds(app));
    }

    @Test
    public void emptyPlacementIdIsNoFill() {
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "vapp");
        params.put("rewarded_placement_id", "");
        ListenerRecorder recorder = new ListenerRecorder();

        new CustomEventRewardedVideoVungle().load(RuntimeEnvironment.getApplication(),
                recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(), params, new XmAdSettings());

        assertEquals(Collections.singletonList("onRwdVideoAdFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }
}
