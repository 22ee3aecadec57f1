package com.galtalin.inmobi.internal.customevents;

import static org.junit.Assert.assertEquals;

import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.video.CustomEventVideo.CustomEventVideoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InMobiTest {

    @Test
    public void videoWithoutPlacementIdIsNoFill() {
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "imacct");
        ListenerRecorder recorder = new ListenerRecorder();

        new CustomEventVideoInMobi().load(RuntimeEnvironment.getApplication(), recorder.of(CustomEventVideoListener.class),
                new HashMap<>(), params, new XmAdSettings());

        assertEquals(Collections.singletonList("onVideoAdFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }
}
