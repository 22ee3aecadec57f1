/*
 * Robolectric tests that drive an XmAdView banner against a local ad server and check what its
 * listener hears, what children it holds and which tracking requests reach the server. Each test
 * builds the server's JSON from the BANNER and MOPUB templates. initAndCreateView then starts the
 * server, inits the SDK, waits for its settings, marks a fresh activity as the top task and
 * creates the view with an Events recorder. Delayed work such as refresh runs when advance moves
 * the main looper's clock, and SdkTestSupport.await idles that looper between its checks.
 */
package com.galtalin.base.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import adserver.AdServer;

import com.galtalin.base.GaltaLin;
import com.galtalin.base.SdkTestSupport;
import com.mopub.mobileads.MoPubView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmAdViewTest {
    /**
     * The first %s takes the comma-separated waterfall entries. The second is appended inside the
     * top-level object after "formats", so it is either empty or starts with a comma, as in ",
     * \"bannerInfo\": {...}".
     */
    private static final String BANNER = "{\"formats\": {\"BANNER\": {\"avType\": \"BANNER\", \"waterfall\": [%s]}}%s}";
    /**
     * One mopub waterfall entry whose %s is the banner ad unit id; the tests use an empty id for
     * an entry that gets no fill.
     */
    private static final String MOPUB = "{\"network\": \"mopub\", \"params\": {\"banner_adunit_id\": \"%s\"}}";

    private AdServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Records what the app hears: "loaded", "failed:CODE", "clicked". */
    static final class Events implements XmBannerAdListener {
        /**
         * Kept in arrival order, so tests can check events by index.
         */
        final List<String> heard = new ArrayList<>();

        @Override public void onBannerAdLoaded() { heard.add("loaded"); }
        @Override public void onBannerAdFailedToLoad(XmErrorCode errorCode) { heard.add("failed:" + errorCode); }
        @Override public void onBannerAdClicked() { heard.add("clicked"); }
        @Override public void onBannerAdExpanded() { heard.add("expanded"); }
        @Override public void onBannerAdCollapsed() { heard.add("collapsed"); }
        @Override public void onBannerAdLeftApplication() { heard.add("left"); }

        /**
         * Counts exact matches only, so "failed" would not count "failed:NO_FILL".
         */
        long count(String event) {
            return heard.stream().filter(event::equals).count();
        }
    }

    private XmAdView initAndCreateView(String config, Events events) throws Exception {
        // Started before init, so the SDK's server property already names this server when init
        // runs.
        server = SdkTestSupport.startServer(config);
        GaltaLin.init(RuntimeEnvironment.getApplication(), "pub1", "app1");
        // Fails the test unless init writes banner_refresh_from_server to the galtalin_sdk
        // preferences within 5000 ms; loads only start after that key exists.
        assertTrue(SdkTestSupport.await(() -> RuntimeEnvironment.getApplication().getSharedPreferences("galtalin_sdk", 0)
                .contains("banner_refresh_from_server"), 5000));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter reads the top activity of the running task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        XmAdView view = new XmAdView(activity);
        view.setAdListener(events);
        return view;
    }

    /**
     * idleFor runs every main-looper task due within the given seconds of simulated time, so a 30
     * s refresh fires without real waiting.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void loadsTheNetworkBannerRefreshesItAndDestroyEmptiesTheView() throws Exception {
        GaltaLin.shouldRefreshBanner(true);
        GaltaLin.setBannerRefreshTime(30);
        Events events = new Events();
        // One mopub entry with id b1 and nothing after "formats".
        XmAdView view = initAndCreateView(String.format(BANNER, String.format(MOPUB, "b1"), ""), events);

        view.loadAd(null);

        assertTrue(SdkTestSupport.await(() -> events.count("loaded") == 1, 5000));
        assertEquals(1, view.getChildCount());
        assertTrue(view.getChildAt(0) instanceof MoPubView);
        // The reqType=2 hit names the filled entry as aNId=1:101; the other tests show the third
        // entry as 3:103.
        assertNotNull(server.awaitHit(3000, "reqType=2", "aType=BANNER", "aNId=1:101"));

        // Refreshing on: 30 s later the banner is loaded again, in place of the first.
        GaltaLin.shouldRefreshBanner(false);
        // Refresh is switched off before the clock moves, yet the test expects the reload at 30 s
        // and none after it.
        advance(30);
        assertTrue(SdkTestSupport.await(() -> events.count("loaded") == 2, 5000));
        assertEquals(1, view.getChildCount());
        // Refreshing off: no reload.
        advance(60);
        // await returns false once 300 ms pass without a third load, so assertFalse holds only if
        // none arrives.
        assertFalse(SdkTestSupport.await(() -> events.count("loaded") == 3, 300));

        view.destroy();
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void failsOverToTheNextNetworkAndReportsEachFailure() throws Exception {
        GaltaLin.shouldRefreshBanner(true);
        Events events = new Events();
        // The server's banner settings win over the app's: no refresh.
        XmAdView view = initAndCreateView(String.format(BANNER, "{\"network\": \"nonet\"}, " + String.format(MOPUB, "")
                + ", " + String.format(MOPUB, "b3"), ", \"bannerInfo\": {\"autoRefresh\": false}"), events);

        view.loadAd(null);
        assertTrue(SdkTestSupport.await(() -> events.count("loaded") == 1, 5000));
        // The load hit names the third entry, aNId=3:103, and its fANIds carries 1:101 for the
        // first.
        assertNotNull(server.awaitHit(3000, "reqType=1", "aNId=3:103", "fANIds=1:101"));
        advance(90);
        assertFalse(SdkTestSupport.await(() -> events.count("loaded") == 2, 300));

        // Every touch event on the banner reaches the view's click callback: one tap is one click.
        view.getChildAt(0).setClickable(true);
        // Measured and laid out at 1000 by 500, so the tap at 500, 250 lands on the banner.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 500);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 250, 0));
        assertEquals(1, events.count("clicked"));
        // reqType=3 is the click hit, sent for the entry that filled.
        assertNotNull(server.awaitHit(3000, "reqType=3", "aNId=3:103"));
        view.destroy();
    }

    @Test
    public void loadChecksAndEmptyWaterfallReportTheirCodes() throws Exception {
        Events events = new Events();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No init has run in this test yet, and the failure is heard synchronously, since get(0)
        // is read without waiting.
        XmAdView before = new XmAdView(activity);
        before.setAdListener(events);
        before.loadAd(null);
        assertEquals("failed:BAD_REQUEST", events.heard.get(0));

        // Every network fails: NO_FILL.
        XmAdView view = initAndCreateView(String.format(BANNER, String.format(MOPUB, ""), ""), events);
        view.loadAd(null);
        assertTrue(SdkTestSupport.await(() -> events.heard.size() == 2, 5000));
        assertEquals("failed:NO_FILL", events.heard.get(1));
        assertEquals(0, view.getChildCount());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next loadAd fails at once with NO_CONNECTION at index 2.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        view.loadAd(null);
        assertEquals("failed:NO_CONNECTION", events.heard.get(2));
    }
}
