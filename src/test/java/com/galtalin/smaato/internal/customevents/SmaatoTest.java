package com.galtalin.smaato.internal.customevents;

import static org.junit.Assert.assertEquals;

import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo.CustomEventRewardedVideoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SmaatoTest {

    @Test
    public void adspaceIdThatIsNotDigitsIsNoFill() {
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "1100");
        params.put("rewarded_video_adspace_id", "13a");
        ListenerRecorder recorder = new ListenerRecorder();

        new CustomEventRewardedVideoSmaato().load(RuntimeEnvironment.getApplication(),
                recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(), params, new XmAdSettings());

        assertEquals(Collections.singletonList("onRwdVideoAdFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }
}
