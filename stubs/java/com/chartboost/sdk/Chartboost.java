// Stand-in for the Chartboost SDK: caches a location when the app id is non-empty; a show reports display (for a rewarded video its completion), close (or, for an interstitial, a click) and dismiss.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    /** The reward that a completed rewarded video grants; a test may set it. */
    public static int reward = 10;
    /** Whether the user clicks a shown interstitial, which dismisses it without a close; a test may set it. */
    public static boolean click;

    private static Chartboost sdk;
    private static ChartboostDelegate delegate;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final String appId;
    private final Set<String> interstitials = new HashSet<>();
    private final Set<String> rewardedVideos = new HashSet<>();

    public enum CBMediation {
        CBMediationOther
    }

    private Chartboost(String appId) {
        this.appId = appId;
    }

    /**
     * This returns a fixed string, not the version of any linked SDK.
     */
    public static String getSDKVersion() {
        return "7.3.1";
    }

    /**
     * Activity and appSignature are ignored here, and nothing is validated.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        if (sdk == null || !String.valueOf(appId).equals(String.valueOf(sdk.appId))) {
            sdk = new Chartboost(appId);
        }
    }

    /**
     * This setter, the other setters below and the lifecycle calls onCreate, onStart and onDestroy
     * have empty bodies in the stub. In the real SDK they change its settings or follow the
     * activity.
     */
    public static void restrictDataCollection(Context context, boolean restrict) {
    }

    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {
    }

    public static void setMediation(CBMediation mediation, String version) {
    }

    public static void setAutoCacheAds(boolean autoCache) {
    }

    public static void setActivityCallbacks(boolean activityCallbacks) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static ChartboostDelegate getDelegate() {
        return delegate;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void cacheInterstitial(String location) {
        cache(location, false);
    }

    public static void cacheRewardedVideo(String location) {
        cache(location, true);
    }

    public static void showInterstitial(String location) {
        show(location, false);
    }

    public static void showRewardedVideo(String location) {
        show(location, true);
    }

    private static void cache(final String location, final boolean rewarded) {
        final Chartboost started = sdk;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Here, whether an ad fills depends only on a non-empty app id.
                boolean filled = started != null && started.appId != null && !started.appId.isEmpty();
                if (filled) {
                    (rewarded ? started.rewardedVideos : started.interstitials).add(location);
                }
                if (delegate == null) {
                    return;
                }
                if (filled && rewarded) {
                    delegate.didCacheRewardedVideo(location);
                } else if (filled) {
                    delegate.didCacheInterstitial(location);
                } else if (rewarded) {
                    delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                } else {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            }
        });
    }

    private static void show(final String location, final boolean rewarded) {
        final Chartboost started = sdk;
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean cached = started != null
                        && (rewarded ? started.rewardedVideos : started.interstitials).remove(location);
                if (delegate == null) {
                    return;
                }
                if (!cached && rewarded) {
                    delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                } else if (!cached) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                } else if (rewarded) {
                    // A rewarded video is reported complete at once, with the static reward and
                    // nothing shown.
                    delegate.didDisplayRewardedVideo(location);
                    delegate.didCompleteRewardedVideo(location, reward);
                    delegate.didCloseRewardedVideo(location);
                    delegate.didDismissRewardedVideo(location);
                } else {
                    delegate.didDisplayInterstitial(location);
                    if (click) {
                        delegate.didClickInterstitial(location);
                    } else {
                        delegate.didCloseInterstitial(location);
                    }
                    delegate.didDismissInterstitial(location);
                }
            }
        });
    }
}
