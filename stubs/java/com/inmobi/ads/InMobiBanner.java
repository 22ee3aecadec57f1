// Stand-in for the InMobi SDK: a banner view that loads when its placement id is set; nothing is drawn.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Fill needs only a positive placement id and no network; auto refresh is ignored, nothing is
 * drawn, and no callback but load success or failure ever fires.
 */
public class InMobiBanner extends FrameLayout {
    private final long placementId;
    private BannerAdListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setBannerSize(int width, int height) {
        setLayoutParams(new LayoutParams(width, height));
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (placementId > 0) {
                listener.onAdLoadSucceeded(this);
            } else {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
            }
        });
    }

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner banner);

        void onAdDismissed(InMobiBanner banner);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner banner);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }
}
