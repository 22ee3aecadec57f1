/*
 * Robolectric tests of XmFullscreenAd in its interstitial and video forms, plus VideoAdapter
 * driven directly. fullscreenAd starts a local server whose FULL_SCREEN format carries the given
 * avType and waterfall. It then inits the SDK, sets a fresh activity as the top task, and records
 * every listener and playback callback into the shared events list in order. Tests load, show and
 * wait on that list through SdkTestSupport.await, then check isReady and the tracking hits the
 * server received.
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

import adserver.AdServer;

import com.galtalin.base.GaltaLin;
import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.SdkTestSupport;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.common.response.AdNetwork;
import com.galtalin.base.ads.internal.common.response.AdNetworkParams;
import com.galtalin.base.ads.internal.common.response.AdTrackers;
import com.galtalin.base.ads.internal.video.CustomEventVideo;
import com.galtalin.base.ads.internal.video.VideoAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XmFullscreenAdTest {
    private AdServer server;
    /**
     * Written by both listeners and read by the asserts, which compare exact order. JUnit makes a
     * new instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the server answering FULL_SCREEN with this format and waterfall, inits the SDK and creates the ad. */
    private XmFullscreenAd fullscreenAd(String avType, String waterfall) throws Exception {
        // The waterfall is spliced in raw, so it must be a JSON array string.
        server = SdkTestSupport.startServer("{\"formats\": {\"FULL_SCREEN\": {\"avType\": \"" + avType
                + "\", \"waterfall\": " + waterfall + "}}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GaltaLin.init(activity.getApplication(), "pub1", "app1");
        // The video adapter reads the top activity of the running task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));

        final XmFullscreenAd ad = new XmFullscreenAd(activity);
        ad.setFullScreenAdListener(new XmFullScreenAdListener() {
            @Override public void onFullScreenAdLoaded() { events.add("loaded"); }
            @Override public void onFullScreenAdFailedToLoad(XmErrorCode errorCode) { events.add("failed " + errorCode); }
            // Calling show from inside the shown callback checks the refusal: the list then holds
            // "failed AD_SHOWING" right after "shown".
            @Override public void onFullScreenAdShown() {
                events.add("shown");
                ad.show();
            }
            @Override public void onFullScreenAdClicked() { events.add("clicked"); }
            @Override public void onFullScreenAdDismissed() { events.add("dismissed"); }
        });
        ad.setVideoPlayBackListener(new XmFullscreenAdVideoPlayBackListener() {
            @Override public void onVideoStarted() { events.add("started"); }
            @Override public void onVideoCompleted() { events.add("completed"); }
        });
        return ad;
    }

    /**
     * Loads, shows and dismisses, checking readiness and a hit after each phase. The load hit is
     * matched with aNId=1:101: and the show hit with aNId=1:101.
     */
    private void loadShowAndDismiss(XmFullscreenAd ad, String aType) throws Exception {
        ad.load(XmFullScreenAdType.FULL_SCREEN_TYPE_DEFAULT);
        assertTrue(SdkTestSupport.await(() -> events.contains("loaded"), 5000));
        assertTrue(ad.isReady());
        assertNotNull(server.awaitHit(3000, "reqType=1", "aType=" + aType, "aNId=1:101:"));

        ad.show();
        assertTrue(SdkTestSupport.await(() -> events.contains("dismissed"), 5000));
        // A dismissed ad is no longer ready.
        assertFalse(ad.isReady());
        assertNotNull(server.awaitHit(3000, "reqType=2", "aType=" + aType, "aNId=1:101"));
    }

    @Test
    public void interstitialLoadsShowsAndIsDismissed() throws Exception {
        XmFullscreenAd ad = fullscreenAd("INTERSTITIAL",
                "[{\"network\": \"mopub\", \"params\": {\"interstitial_adunit_id\": \"i1\"}}]");
        loadShowAndDismiss(ad, "INTERSTITIAL");
        // A show while shown (from the listener) is refused.
        assertEquals(List.of("loaded", "shown", "failed AD_SHOWING", "dismissed"), events);
    }

    @Test
    public void videoLoadsPlaysToTheEndAndIsDismissed() throws Exception {
        XmFullscreenAd ad = fullscreenAd("VIDEO",
                "[{\"network\": \"admob\", \"params\": {\"video_adunit_id\": \"v1\"}}]");
        loadShowAndDismiss(ad, "VIDEO");
        // The video playback callbacks come after the refused re-show and before the dismiss; the
        // interstitial list has none.
        assertEquals(List.of("loaded", "shown", "failed AD_SHOWING", "started", "completed", "dismissed"), events);
    }

    @Test
    public void waterfallSkipsMissingAndEmptyNetworksAndLoadsOnce() throws Exception {
        // mopub with an empty id has no fill; ironsrc's video class does not exist.
        XmFullscreenAd ad = fullscreenAd("VIDEO", "[{\"network\": \"mopub\", \"params\": {\"video_adunit_id\": \"\"}},"
                + " {\"network\": \"ironsrc\"},"
                + " {\"network\": \"mopub\", \"params\": {\"video_adunit_id\": \"v1\"}}]");
        ad.load(XmFullScreenAdType.FULL_SCREEN_TYPE_DEFAULT);
        assertTrue(SdkTestSupport.await(() -> events.contains("loaded"), 5000));
        // The filling entry is the third, aNId=3:103:, and fANIds starts with the first, 1:101:.
        assertNotNull(server.awaitHit(3000, "reqType=1", "aNId=3:103:", "fANIds=1:101:"));
        // An always-false condition makes await a 500 ms idle loop whose false result is ignored;
        // it gives any late callback time to arrive before the list is checked.
        SdkTestSupport.await(() -> false, 500);
        // A single "loaded" and nothing else, so no second load and no failure were reported.
        assertEquals(List.of("loaded"), events);
    }

    @Test
    public void loadFailuresReachTheListener() throws Exception {
        // An unknown network and a mopub entry with an empty id, so nothing fills.
        XmFullscreenAd ad = fullscreenAd("INTERSTITIAL", "[{\"network\": \"unknown\"},"
                + " {\"network\": \"mopub\", \"params\": {\"interstitial_adunit_id\": \"\"}}]");
        ad.load(XmFullScreenAdType.FULL_SCREEN_TYPE_DEFAULT);
        assertTrue(SdkTestSupport.await(() -> events.contains("failed NO_FILL"), 5000));
        // "aNId=&" means the aNId value is empty, because no entry filled.
        assertNotNull(server.awaitHit(3000, "reqType=1", "aNId=&", "fANIds=1:101:"));
        assertFalse(ad.isReady());

        server.stop();
        // A new server with no formats. startServer repoints the SDK property, and the next load
        // also ends in NO_FILL, at index 1.
        server = SdkTestSupport.startServer("{}");
        ad.load(XmFullScreenAdType.FULL_SCREEN_TYPE_DEFAULT);
        assertTrue(SdkTestSupport.await(() -> events.size() == 2, 5000));
        assertEquals("failed NO_FILL", events.get(1));
    }

    @Test
    public void showChecksLoadingAndNotLoaded() throws Exception {
        XmFullscreenAd ad = fullscreenAd("INTERSTITIAL",
                "[{\"network\": \"mopub\", \"params\": {\"interstitial_adunit_id\": \"i1\"}}]");
        // Showing before any load raises no listener event and only logs under the GaltaLin tag,
        // which is why events is still empty at the AD_LOADING check.
        ad.show();
        assertTrue(ShadowLog.getLogsForTag("GaltaLin").stream()
                .anyMatch(log -> log.msg.equals("Ad is not ready. Please load ad before show.")));

        ad.load(XmFullScreenAdType.FULL_SCREEN_TYPE_DEFAULT);
        // Both a show and a second load made during loading fail synchronously with AD_LOADING,
        // before any await.
        ad.show();
        ad.load(XmFullScreenAdType.FULL_SCREEN_TYPE_DEFAULT);
        assertEquals(List.of("failed AD_LOADING", "failed AD_LOADING"), events);
        // The first load still completes after the refusals.
        assertTrue(SdkTestSupport.await(() -> events.contains("loaded"), 5000));
    }

    /** A network that fills at once and throws when shown. */
    static final class ThrowingShow extends CustomEventVideo {
        @Override protected void load(Context context, CustomEventVideoListener listener, Map<String, Object> localExtras,
                                      Map<String, String> serverExtras, XmAdSettings adSettings) {
            // Reports success synchronously, passing "throwing" to onVideoAdLoaded; the remaining
            // lifecycle hooks do nothing.
            listener.onVideoAdLoaded("throwing");
        }
        @Override protected void show() { throw new IllegalStateException("player gone"); }
        @Override protected void onInvalidate() {}
        @Override protected void destroy(Context context) {}
        @Override protected void pause(Context context) {}
        @Override protected void resume(Context context) {}
    }

    @Test
    public void adapterEndsAnEmptyWaterfallInNoFillAndReportsAThrowingShowAsAPlayFailure() {
        ListenerRecorder heard = new ListenerRecorder();
        Context app = RuntimeEnvironment.getApplication();
        // The running task list gets one task that has no top activity set.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(new ActivityManager.RunningTaskInfo()));
        // An empty network list ends in onAdFailedToLoad:NO_FILL synchronously, without any looper
        // idling.
        new VideoAdapter(app, new ArrayList<>(), new AdTrackers(), new XmAdSettings(),
                heard.of(VideoAdapter.VideoAdListener.class)).loadVideo();
        assertEquals(Arrays.asList("onAdFailedToLoad:NO_FILL"), heard.calls);

        heard.calls.clear();
        AdNetwork network = new AdNetwork();
        // The label holds the custom event's class name for the adapter to use; params is empty.
        network.label = ThrowingShow.class.getName();
        network.params = new AdNetworkParams();
        VideoAdapter adapter = new VideoAdapter(app, Collections.singletonList(network),
                new AdTrackers(), new XmAdSettings(), heard.of(VideoAdapter.VideoAdListener.class));
        adapter.loadVideo();
        // The exception from show does not escape showVideo; the adapter reports it as
        // onAdFailedToPlay with NETWORK_NO_FILL.
        adapter.showVideo();
        assertEquals(Arrays.asList("onAdLoaded", "onAdFailedToPlay:NETWORK_NO_FILL"), heard.calls);
    }
}
