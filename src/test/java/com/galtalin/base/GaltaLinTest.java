/*
 * Tests GaltaLin.init against a local server answering with bannerInfo. It checks that the banner
 * settings and pubId are saved, and that device and start trackers carry a real device id. It also
 * checks that a null id stops init before any request, and that the banner refresh time is
 * clamped.
 */
package com.galtalin.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import adserver.AdServer;

import com.galtalin.base.ads.internal.AdsCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GaltaLinTest {
    private AdServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Opens the SDK's preferences file that init writes to.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("galtalin_sdk", 0);
    }

    @Test
    public void initSavesServerBannerSettingsAndSendsTrackers() throws Exception {
        // Only bannerInfo is answered, and init stores it together with a flag saying that server
        // values are present.
        server = SdkTestSupport.startServer("{\"bannerInfo\": {\"autoRefresh\": false, \"refreshInterval\": 60}}");
        Application app = RuntimeEnvironment.getApplication();

        GaltaLin.init(app, "pub1", "app1");

        // init writes the flag asynchronously, so it is awaited. The reads that follow assume the
        // other banner values were stored by then.
        assertTrue(SdkTestSupport.await(() -> prefs().getBoolean("banner_refresh_from_server", false), 5000));
        assertFalse(prefs().getBoolean("banner_auto_refresh", true));
        assertEquals(60, prefs().getInt("banner_refresh_interval", 0));
        assertEquals("pub1", prefs().getString("pub_id", null));

        // init waits for the device id lookup, so the tracker goes out at once, not from the 5 s task.
        String deviceHit = server.awaitHit(3000, "reqType=6", "pubId=pub1", "appId=app1");
        assertNotNull(deviceHit);
        assertFalse(deviceHit.contains("devId=null"));

        // With no stored id, the activity start looks it up again and waits for it.
        prefs().edit().remove("device_id").commit();
        Robolectric.buildActivity(Activity.class).setup();
        String startHit = server.awaitHit(3000, "reqType=9", "subType=new", "pubId=pub1");
        assertNotNull(startHit);
        assertFalse(startHit.contains("devId=null"));
    }

    @Test
    public void nullIdsSendNoInitRequest() throws Exception {
        server = SdkTestSupport.startServer("{\"bannerInfo\": {\"refreshInterval\": 60}}");

        // A null pubId is rejected, and this exact message is logged under GaltaLin.
        GaltaLin.init(RuntimeEnvironment.getApplication(), null, "app1");

        assertTrue(ShadowLog.getLogsForTag("GaltaLin").stream().anyMatch(log -> "Invalid appId or pubId".equals(log.msg)));
        // Waits the full second expecting nothing. The flag never appearing shows that no init
        // answer was stored.
        assertFalse(SdkTestSupport.await(() -> prefs().contains("banner_refresh_from_server"), 1000));
    }

    @Test
    public void bannerRefreshTimeIsClampedTo30To90() {
        // 10 becomes 30, 45 is kept, and 120 becomes 90. The AdsCore field is read directly, so
        // the clamp happens when the time is set.
        GaltaLin.setBannerRefreshTime(10);
        assertEquals(30, AdsCore.getInstance().bannerRefreshInterval);
        GaltaLin.setBannerRefreshTime(45);
        assertEquals(45, AdsCore.getInstance().bannerRefreshInterval);
        GaltaLin.setBannerRefreshTime(120);
        assertEquals(90, AdsCore.getInstance().bannerRefreshInterval);
    }
}
