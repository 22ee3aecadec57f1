/*
 * Base for one network's banner: BannerAdapter creates it by reflection through a no-argument
 * constructor, calls loadBanner with its own listener, and forwards onInvalidate to it.
 */
package com.galtalin.base.ads.internal.banner;

import android.content.Context;
import android.view.View;

import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;

import java.util.Map;

/**
 * One network's banner, created by name by the banner adapter; localExtras carry ad_width and ad_height.
 */
public abstract class CustomEventBanner {

    /**
     * The result must come back through the listener: loaded with the banner's view, or failed
     * with an error code.
     */
    public abstract void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras,
                                    Map<String, String> serverExtras, XmAdSettings adSettings);

    public abstract void onInvalidate();

    public interface CustomEventBannerListener {
        void onBannerLoaded(String adUnitId, View bannerView);

        void onBannerFailedToLoad(String adUnitId, XmErrorCode code);

        void onBannerClicked(String adUnitId);

        void onBannerExpanded(String adUnitId);

        void onBannerCollapsed(String adUnitId);

        void onLeaveApplication(String adUnitId);
    }
}
