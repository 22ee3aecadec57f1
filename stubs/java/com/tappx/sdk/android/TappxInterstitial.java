// Stand-in for the Tappx SDK: an interstitial that fills when its app key is set and is dismissed at once.
package com.tappx.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TappxInterstitial {
    private final String appKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TappxInterstitialListener listener;
    private boolean ready;

    public TappxInterstitial(Context context, String appKey) {
        this.appKey = appKey;
    }

    public void setListener(TappxInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadAd(null);
    }

    /**
     * The request argument is ignored in this stub, while the Tappx SDK sends its targeting data
     * with the ad call.
     */
    public void loadAd(AdRequest request) {
        handler.post(() -> {
            ready = appKey != null && !appKey.isEmpty();
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialLoadFailed(this, TappxAdError.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        handler.post(() -> {
            if (listener != null) {
                listener.onInterstitialShown(this);
                listener.onInterstitialDismissed(this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
