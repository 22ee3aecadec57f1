/*
 * Robolectric tests of XmRewardedVideoAd against a local server whose REWARDED_VIDEO waterfall
 * each test supplies, plus RewardedVideoAdapter driven directly. newAd starts the server and can
 * init the SDK. It also attaches a proxy listener that writes each call into events and keeps the
 * last reward item. Tests load and show, wait for callback names with awaitEvent, then check the
 * exact sequence, readiness, the reward and the tracking hits.
 */
package com.galtalin.base.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import adserver.AdServer;

import com.galtalin.base.GaltaLin;
import com.galtalin.base.SdkTestSupport;
import com.galtalin.base.ListenerRecorder;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.common.response.AdNetwork;
import com.galtalin.base.ads.internal.common.response.AdNetworkParams;
import com.galtalin.base.ads.internal.common.response.AdTrackers;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.rwdvideo.RewardedVideoAdapter;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubRewardedVideos;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class XmRewardedVideoAdTest {
    private AdServer server;
    /** The listener's calls, as "method" or "method:argument". */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The last XmRewardItem passed to any listener method; null until a reward arrives.
     */
    private XmRewardItem reward;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * With init false, GaltaLin stays uninitialized so the first load can be refused; the server
     * still starts.
     */
    private XmRewardedVideoAd newAd(boolean init, String waterfall) throws Exception {
        server = SdkTestSupport.startServer("{\"formats\": {\"REWARDED_VIDEO\": {\"avType\": \"REWARDED_VIDEO\", \"waterfall\": "
                + waterfall + "}}}");
        if (init) {
            GaltaLin.init(RuntimeEnvironment.getApplication(), "pub1", "app1");
        }
        XmRewardedVideoAd ad = new XmRewardedVideoAd(Robolectric.buildActivity(Activity.class).setup().get());
        // Every listener method goes through this handler. A call is recorded as its bare name
        // when it has no arguments or its first argument is a reward item, and otherwise as
        // "name:firstArg". For example, a failure with NO_FILL becomes
        // "onRewardedVideoAdFailedToLoad:NO_FILL".
        ad.setRewardedVideoAdListener((XmRewardedVideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {XmRewardedVideoAdListener.class}, (proxy, method, args) -> {
                    if (args != null && args[0] instanceof XmRewardItem) {
                        reward = (XmRewardItem) args[0];
                    }
                    events.add(method.getName() + (args == null || args[0] instanceof XmRewardItem ? "" : ":" + args[0]));
                    return null;
                }));
        return ad;
    }

    /**
     * One mopub entry; an empty id gives an entry that does not fill.
     */
    private static String mopub(String adUnitId) {
        return "{\"network\": \"mopub\", \"params\": {\"rewarded_video_adunit_id\": \"" + adUnitId + "\"}}";
    }

    private boolean awaitEvent(String event) throws InterruptedException {
        return SdkTestSupport.await(() -> events.contains(event), 5000);
    }

    @Test
    public void loadShowPaysTheRewardAndSendsTrackers() throws Exception {
        XmRewardedVideoAd ad = newAd(true, "[" + mopub("rv1") + "]");
        // Sets the reward that later reaches onRewarded, checked below as coins and 5.
        MoPubRewardedVideos.setReward(new MoPubReward("coins", 5));
        // As in a new process: the MoPub SDK has not finished initializing when the load starts.
        MoPub.resetInitialization();

        ad.load(null);
        assertTrue(awaitEvent("onRewardedVideoAdLoaded"));
        assertTrue(ad.isReady());
        // The load hit names the only entry, aNId=1:101:.
        assertNotNull(server.awaitHit(3000, "reqType=1", "aNId=1:101:", "ver=1.6.1"));

        assertTrue(ad.show());
        assertTrue(awaitEvent("onRewardedVideoAdClosed"));
        // Exact order, with the reward arriving between the start and the close.
        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoAdOpened", "onRewardedVideoStarted",
                "onRewarded", "onRewardedVideoAdClosed"), events);
        assertEquals("coins", reward.getType());
        assertEquals(5, reward.getAmount());
        assertFalse(ad.isReady());
        // The show produces a reqType=2 hit for the same entry.
        assertNotNull(server.awaitHit(3000, "reqType=2", "aNId=1:101"));
    }

    @Test
    public void waterfallSkipsUnknownAndEmptyNetworksToTheOneThatFills() throws Exception {
        // An unknown network, an empty mopub id, then rv3, which fills.
        XmRewardedVideoAd ad = newAd(true, "[{\"network\": \"nosuch\"}, " + mopub("") + ", " + mopub("rv3") + "]");

        ad.load(null);
        assertTrue(awaitEvent("onRewardedVideoAdLoaded"));
        assertTrue(ad.isReady());
        String hit = server.awaitHit(3000, "reqType=1", "aNId=3:103:");
        assertNotNull(hit);
        // fANIds lists both failed entries: 1:101: first and ,2:102: after a comma. hit serves as
        // the assertion message on failure.
        assertTrue(hit, hit.contains("fANIds=1:101:") && hit.contains(",2:102:"));
    }

    @Test
    public void waterfallWhoseNetworksAllFailEndsInNoFill() throws Exception {
        XmRewardedVideoAd ad = newAd(true, "[{\"network\": \"nosuch\"}, " + mopub("") + "]");

        ad.load(null);
        // Every entry failing ends in NO_FILL, and fANIds still lists the unknown first entry.
        assertTrue(awaitEvent("onRewardedVideoAdFailedToLoad:NO_FILL"));
        assertFalse(ad.isReady());
        assertNotNull(server.awaitHit(3000, "reqType=1", "fANIds=1:101:"));
    }

    @Test
    public void loadIsRefusedWithoutIdsOrNetworkAndWhileBusy() throws Exception {
        XmRewardedVideoAd ad = newAd(false, "[" + mopub("rv1") + "]");
        ad.load(null);
        // Without init, the load is refused synchronously with BAD_REQUEST.
        assertEquals(Arrays.asList("onRewardedVideoAdFailedToLoad:BAD_REQUEST"), events);

        GaltaLin.init(RuntimeEnvironment.getApplication(), "pub1", "app1");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the connection can be restored after the NO_CONNECTION check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ad.load(null);
        assertEquals("onRewardedVideoAdFailedToLoad:NO_CONNECTION", events.get(1));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        ad.load(null);
        // The second load, made while the first is pending, fails at once with AD_LOADING at index
        // 2; index 3 becomes the later loaded event.
        ad.load(null);
        assertEquals("onRewardedVideoAdFailedToLoad:AD_LOADING", events.get(2));
        assertTrue(awaitEvent("onRewardedVideoAdLoaded"));

        assertTrue(ad.show());
        // Loading while the ad is showing fails with AD_SHOWING at index 4.
        ad.load(null);
        assertEquals("onRewardedVideoAdFailedToLoad:AD_SHOWING", events.get(4));
        assertTrue(awaitEvent("onRewardedVideoAdClosed"));
    }

    /** A network that fills at once and throws when shown. */
    static final class ThrowingShow extends CustomEventRewardedVideo {
        @Override protected void load(Context context, CustomEventRewardedVideoListener listener, Map<String, Object> localExtras,
                                      Map<String, String> serverExtras, XmAdSettings adSettings) {
            // Success is reported synchronously, so loadVideo has filled before showVideo runs.
            listener.onRwdVideoAdLoaded("throwing");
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
        // An empty network list ends in onAdFailedToLoad:NO_FILL without any looper idling.
        new RewardedVideoAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(), new AdTrackers(), new XmAdSettings(),
                heard.of(RewardedVideoAdapter.RewardedVideoListener.class)).loadVideo();
        assertEquals(Arrays.asList("onAdFailedToLoad:NO_FILL"), heard.calls);

        heard.calls.clear();
        AdNetwork network = new AdNetwork();
        // The label names the custom event class to use; params is empty.
        network.label = ThrowingShow.class.getName();
        network.params = new AdNetworkParams();
        RewardedVideoAdapter adapter = new RewardedVideoAdapter(RuntimeEnvironment.getApplication(),
                Collections.singletonList(network), new AdTrackers(), new XmAdSettings(),
                heard.of(RewardedVideoAdapter.RewardedVideoListener.class));
        adapter.loadVideo();
        // The exception from show is caught by the adapter and heard as onAdFailedToPlay with
        // NETWORK_NO_FILL.
        adapter.showVideo();
        assertEquals(Arrays.asList("onAdLoaded", "onAdFailedToPlay:NETWORK_NO_FILL"), heard.calls);
    }
}
