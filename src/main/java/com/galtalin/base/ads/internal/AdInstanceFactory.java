package com.galtalin.base.ads.internal;

import android.content.Context;

import com.galtalin.base.ads.XmAdView;
import com.galtalin.base.ads.XmBaseAdView;

/**
 * Gives each ad view the manager of its format; the view casts the result to its own manager type.
 */
public final class AdInstanceFactory {

    private AdInstanceFactory() {}

    /** Null for a format that has no manager. */
    public static Object create(Context context, XmBaseAdView view) {
        switch (view.getAdFormat()) {
            case REWARDED_VIDEO:
                return new RewardedVideoManager(context, view);
            case FULL_SCREEN:
                return new FullscreenAdManager(context, view);
            case BANNER:
                return new BannerAdManager(context, (XmAdView) view);
            default:
                return null;
        }
    }
}
