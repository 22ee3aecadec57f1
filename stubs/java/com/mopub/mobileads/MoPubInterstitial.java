// Stand-in for the MoPub SDK (an ad network): a full-screen ad; loaded when its ad unit id is
// non-empty, NO_FILL when empty; show reports shown, then dismissed. Answers go through the main
// looper; nothing is drawn.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The activity passed in and the testing flag are stored but never read, and onInterstitialClicked
 * is never called, unlike MoPub, which opens its own full-screen activity for the ad and reports
 * taps on it.
 */
public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener interstitialAdListener;
    private boolean testing;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.interstitialAdListener = listener;
    }

    public void load() {
        final boolean filled = !TextUtils.isEmpty(adUnitId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = filled;
                InterstitialAdListener listener = interstitialAdListener;
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialShown(MoPubInterstitial.this);
                }
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        interstitialAdListener = null;
        ready = false;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
