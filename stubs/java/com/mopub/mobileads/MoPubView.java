// Stand-in for the MoPub SDK (an ad network): the banner view; loaded when its ad unit id is
// non-empty, NO_FILL when empty, answered through the main looper. Nothing is drawn.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

/**
 * Nothing here calls onBannerClicked, onBannerExpanded or onBannerCollapsed, which MoPub calls
 * when a banner is tapped or expands and collapses.
 */
public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    public void loadAd() {
        final boolean filled = !TextUtils.isEmpty(adUnitId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BannerAdListener listener = bannerAdListener;
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onBannerLoaded(MoPubView.this);
                } else {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        bannerAdListener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
