package com.galtalin.unity.internal.customevents;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo.CustomEventRewardedVideoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityTest {

    @Test
    public void rewardedVideoWithoutPlacementIsNoFill() {
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "game1");
        ListenerRecorder recorder = new ListenerRecorder();

        new CustomEventRewardedVideoUnity().load(Robolectric.buildActivity(Activity.class).setup().get(),
                recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(), params, new XmAdSettings());

        assertEquals(Collections.singletonList("onRwdVideoAdFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }
}
