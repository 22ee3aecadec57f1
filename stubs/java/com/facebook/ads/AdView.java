// Stand-in for the Facebook Audience Network SDK: a banner view that loads when its placement id is non-empty.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Fill depends only on a non-empty placement id, with no network request, and a loaded banner
 * draws nothing, unlike the real SDK.
 */
public class AdView extends View implements Ad {
    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void disableAutoRefresh() {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (placementId != null && !placementId.isEmpty()) {
                    adListener.onAdLoaded(AdView.this);
                    adListener.onLoggingImpression(AdView.this);
                } else {
                    adListener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
