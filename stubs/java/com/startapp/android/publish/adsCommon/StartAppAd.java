// Stand-in for the StartApp SDK: a full-screen ad that fills once the SDK has an app id and plays through at once.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;

/**
 * showAd reports displayed, then hidden, even when no ad has loaded, where StartApp reports
 * adNotDisplayed; the preferences and both disable calls are ignored.
 */
public class StartAppAd extends Ad {
    public enum AdMode {
        FULLPAGE, REWARDED_VIDEO, VIDEO
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdMode mode;
    private VideoListener videoListener;
    private boolean ready;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    public void loadAd(AdMode mode, AdPreferences preferences, AdEventListener listener) {
        this.mode = mode;
        handler.post(() -> {
            ready = StartAppSDK.hasAppId();
            if (ready) {
                listener.onReceiveAd(this);
            } else {
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(AdDisplayListener listener) {
        ready = false;
        handler.post(() -> {
            listener.adDisplayed(this);
            if (mode != AdMode.FULLPAGE && videoListener != null) {
                videoListener.onVideoCompleted();
            }
            listener.adHidden(this);
        });
    }
}
