// Stand-in for the StartApp SDK: a banner view that fills once the SDK has an app id; nothing is drawn.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.startapp.android.publish.adsCommon.StartAppSDK;

public class Banner extends FrameLayout {
    private BannerListener listener;

    public Banner(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void showBanner() {
        setVisibility(VISIBLE);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (StartAppSDK.hasAppId()) {
                listener.onReceiveAd(this);
            } else {
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    public void hideBanner() {
        setVisibility(GONE);
    }
}
