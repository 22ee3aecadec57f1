package com.galtalin.tappx.internal.customevents;

import static org.junit.Assert.assertEquals;

import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner.CustomEventBannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TappxTest {

    @Test
    public void emptyAppKeyIsInvalidData() {
        Map<String, String> params = new HashMap<>();
        params.put("aNAppId", "");
        ListenerRecorder recorder = new ListenerRecorder();

        new CustomEventBannerTappx().loadBanner(RuntimeEnvironment.getApplication(), recorder.of(CustomEventBannerListener.class),
                new HashMap<>(), params, new XmAdSettings());

        assertEquals(Collections.singletonList("onBannerFailedToLoad:INVALID_DATA"), recorder.calls);
    }
}
