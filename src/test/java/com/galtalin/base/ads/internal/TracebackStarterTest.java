/*
 * Checks that TracebackStarter, run with an activity, passes the consent stored through
 * GaltaLin.updateGDPRSettings on to the DralatecTraceback library's ActivityHolder.
 */
package com.galtalin.base.ads.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.attribution.ActivityHolder;
import com.galtalin.base.GaltaLin;
import com.galtalin.base.ads.internal.common.initialization.TracebackInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracebackStarterTest {
    @Test
    public void startWithAnActivityPassesTheStoredConsent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Consent is set to false first, so a true afterwards can only come from the starter run.
        DralatecTraceback.getInstance().setUserConsent(false);
        assertFalse(ActivityHolder.getInstance().userConsent);
        GaltaLin.updateGDPRSettings(activity, true, true);
        TracebackInfo traceback = new TracebackInfo();
        traceback.stb = "key123";

        // run is called directly on this thread, so the check needs no waiting.
        new TracebackStarter(AdsCore.getInstance(), activity, traceback).run();

        assertTrue(ActivityHolder.getInstance().userConsent);
    }
}
