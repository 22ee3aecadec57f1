package com.galtalin.startapp.internal.customevents;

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

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void rewardedVideoWithoutAppIdIsNoFill() {
        ListenerRecorder recorder = new ListenerRecorder();

        new CustomEventRewardedVideoStartApp().load(RuntimeEnvironment.getApplication(),
                recorder.of(CustomEventRewardedVideoListener.class), new HashMap<>(), new HashMap<>(), new XmAdSettings());

        assertEquals(Collections.singletonList("onRwdVideoAdFailedToLoad:NETWORK_NO_FILL"), recorder.calls);
    }
}
