// Stand-in for the Tappx SDK: a banner view that fills when its app key is set; nothing is drawn.
package com.tappx.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * The ad size, auto refresh and the AdRequest, test ads included, are ignored and each loadAd
 * answers once, whereas Tappx applies them to its requests and refreshes the banner.
 */
public class TappxBanner extends FrameLayout {
    public enum AdSize {
        BANNER_320x50, BANNER_300x250, BANNER_728x90, SMART_BANNER
    }

    private final String appKey;
    private TappxBannerListener listener;

    public TappxBanner(Context context, String appKey) {
        super(context);
        this.appKey = appKey;
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setListener(TappxBannerListener listener) {
        this.listener = listener;
    }

    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (appKey != null && !appKey.isEmpty()) {
                listener.onBannerLoaded(this);
            } else {
                listener.onBannerLoadFailed(this, TappxAdError.NO_FILL);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
