package com.galtalin.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import adserver.AdServer;

import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.XmRewardedVideoAd;
import com.galtalin.base.ads.XmRewardedVideoAdListener;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An app's rewarded video whose waterfall names one network once for each given params (JSON):
 * loads it, checks that the last entry filled after every earlier one failed, and shows it.
 */
public final class RewardedWaterfall {
    /** What the app's listener heard, as "method", "method:code" or "onRewarded:type:amount". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private final AdServer server;
    private final XmRewardedVideoAd ad;

    private RewardedWaterfall(String network, String... params) throws Exception {
        StringBuilder waterfall = new StringBuilder();
        for (String entry : params) {
            waterfall.append(waterfall.length() == 0 ? "" : ", ").append("{\"network\": \"").append(network)
                    .append("\", \"params\": ").append(entry).append('}');
        }
        server = SdkTestSupport.startServer("{\"formats\": {\"REWARDED_VIDEO\": {\"avType\": \"REWARDED_VIDEO\", "
                + "\"waterfall\": [" + waterfall + "]}}}");
        GaltaLin.init(RuntimeEnvironment.getApplication(), "pub1", "app1");
        ad = new XmRewardedVideoAd(Robolectric.buildActivity(Activity.class).setup().get());
        ad.setRewardedVideoAdListener((XmRewardedVideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {XmRewardedVideoAdListener.class}, (proxy, method, args) -> {
                    Object arg = args == null ? null : args[0];
                    String detail = arg instanceof XmRewardItem
                            ? ":" + ((XmRewardItem) arg).getType() + ":" + ((XmRewardItem) arg).getAmount()
                            : args == null ? "" : ":" + arg;
                    events.add(method.getName() + detail);
                    return null;
                }));
    }

    /** Loads from the waterfall; fails unless the last entry filled after the earlier ones failed. */
    public static RewardedWaterfall load(String network, String... params) throws Exception {
        RewardedWaterfall run = new RewardedWaterfall(network, params);
        try {
            run.ad.load(null);
            assertTrue(run.events.toString(), SdkTestSupport.await(() -> run.events.contains("onRewardedVideoAdLoaded"), 5000));
            int last = params.length;
            String hit = run.server.awaitHit(3000, "reqType=1", "aNId=" + last + ":" + (100 + last) + ":");
            assertNotNull(run.server.trackerHits().toString(), hit);
            for (int i = 1; i < last; i++) {
                assertTrue(hit, hit.contains(i + ":" + (100 + i) + ":"));
            }
            return run;
        } catch (Exception | AssertionError e) {
            run.stop();
            throw e;
        }
    }

    /** Shows the loaded video and waits until the app hears it closed. */
    public void show() throws Exception {
        assertTrue(ad.show());
        Assert.assertTrue(events.toString(), SdkTestSupport.await(() -> events.contains("onRewardedVideoAdClosed"), 5000));
    }

    public void stop() {
        server.stop();
    }
}
