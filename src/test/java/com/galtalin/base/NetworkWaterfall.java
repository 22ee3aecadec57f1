package com.galtalin.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;

import adserver.AdServer;

import com.galtalin.base.ads.XmAdView;
import com.galtalin.base.ads.XmBannerAdListener;
import com.galtalin.base.ads.XmBannerType;
import com.galtalin.base.ads.XmFullScreenAdListener;
import com.galtalin.base.ads.XmFullscreenAd;
import com.galtalin.base.ads.XmFullscreenAdVideoPlayBackListener;
import com.galtalin.base.ads.XmRewardedVideoAd;
import com.galtalin.base.ads.XmRewardedVideoAdListener;

import org.robolectric.Robolectric;

import java.util.Collections;

/**
 * The app's path to one network: the stand-in server answers a format with a waterfall that names
 * only that network, GaltaLin starts, and the app makes an ad of that format whose listener calls
 * land in heard.
 */
public final class NetworkWaterfall {
    public final ListenerRecorder heard = new ListenerRecorder();
    public AdServer server;
    public Activity activity;

    /** format: REWARDED_VIDEO, FULL_SCREEN or BANNER; avType: the kind the answer names; params: a JSON object. */
    public NetworkWaterfall start(String format, String avType, String network, String params, String config) throws Exception {
        server = SdkTestSupport.startServer("{\"formats\": {\"" + format + "\": {\"avType\": \"" + avType
                + "\", \"waterfall\": [{\"network\": \"" + network + "\", \"params\": " + params + "}]}}" + config + "}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GaltaLin.init(activity.getApplication(), "pub1", "app1");
        // The fullscreen and banner adapters read the top activity of the running task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        return this;
    }

    public XmRewardedVideoAd rewardedVideoAd() {
        XmRewardedVideoAd ad = new XmRewardedVideoAd(activity);
        ad.setRewardedVideoAdListener(heard.of(XmRewardedVideoAdListener.class));
        return ad;
    }

    public XmFullscreenAd fullscreenAd() {
        XmFullscreenAd ad = new XmFullscreenAd(activity);
        ad.setFullScreenAdListener(heard.of(XmFullScreenAdListener.class));
        ad.setVideoPlayBackListener(heard.of(XmFullscreenAdVideoPlayBackListener.class));
        return ad;
    }

    public XmAdView adView() {
        XmAdView view = new XmAdView(activity);
        view.setXmBannerType(XmBannerType.BANNER);
        view.setAdListener(heard.of(XmBannerAdListener.class));
        return view;
    }

    /** Runs the main looper until the listener has heard this call; false after 5 s. */
    public boolean awaitHeard(String call) throws InterruptedException {
        return SdkTestSupport.await(() -> heard.calls.contains(call), 5000);
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }
}
