package com.galtalin.base.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.AdFormat;
import com.galtalin.base.ads.internal.AdInstanceFactory;
import com.galtalin.base.ads.internal.BannerAdManager;
import com.galtalin.base.ads.internal.banner.AdViewCustomClick;
import com.galtalin.base.ads.internal.utils.Logger;

/**
 * Banner ad view. Its BannerAdManager comes from AdInstanceFactory in the constructor.
 */
public class XmAdView extends XmBaseAdView{

    private AdViewCustomClick customClick;
    XmBannerType xmBannerType = XmBannerType.BANNER;
    private BannerAdManager adManager;

    public XmAdView(Context context) {
        this(context,null);
    }

    public XmAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XmAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast relies on the factory returning a BannerAdManager for this view.
        adManager = (BannerAdManager) AdInstanceFactory.create(context, this);
    }

    /**
     * Notifies the ad view to stop loading ad and clean up resources.
     * <p>
     * Note: After this call, this instance will be no longer usable and should not be referenced.
     */
    public void destroy() {
        // Teardown runs in order: stop loading, cancel refresh, empty the container, then
        // invalidate the adapter. Adapter exceptions are only logged, so the remaining steps still
        // run.
        if (adManager != null) {
            BannerAdManager manager = adManager;
            manager.stopLoading();
            if (manager.refreshTimer != null) {
                manager.refreshTimer.cancel();
                manager.refreshTimer = null;
            }
            if (manager.adContainer != null) {
                manager.adContainer.removeAllViews();
                manager.adContainer = null;
            }
            if (manager.bannerAdapter != null) {
                if (manager.bannerAdapter != null) {
                    try {
                        manager.bannerAdapter.invalidate();
                    } catch (Exception e) {
                        Logger.logException("Error invalidating adapter", e);
                    }
                }
                manager.bannerAdapter = null;
            }
            // After this, loadAd and setAdListener silently do nothing.
            adManager = null;
        }
    }

    /**
     * Returns the format of the ad represented by this view
     *
     * @return the ad format for the view implementation in the base ad view
     */
    @Override public AdFormat getAdFormat() {
        return AdFormat.BANNER;
    }

    /**
     * Returns 0 when no banner type is set. The same applies to the width.
     */
    public int getBannerHeight() {
        if (xmBannerType != null) {
            return xmBannerType.getHeight();
        }
        return 0;
    }

    public int getBannerWidth() {
        if (xmBannerType != null) {
            return xmBannerType.getWidth();
        }
        return 0;
    }

    public void loadAd(XmAdSettings adSettings) {
        if (adManager != null) {
            BannerAdManager manager = adManager;
            // Both flags are cleared so the manager takes the new load even if it still shows a
            // previous load as pending or done.
            manager.isLoading = false;
            manager.isLoaded = false;
            manager.loadAd(adSettings);
        }
    }

    /**
     * Every intercepted touch reports a click. The super result is returned, so touches still
     * reach the child views.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (customClick != null) {
            customClick.onAdViewClicked();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Sets a third party ad view as the content of this view.
     * @param view ad view
     * @param layoutParams adview layout params which is to be attached this view
     * @param customClick custom click callback for the third party.
     */
    public void setAdContentView(View view, FrameLayout.LayoutParams layoutParams,
        AdViewCustomClick customClick) {
        // A null view is ignored, and the previous click callback is kept.
        if (view != null) {
            addView(view, layoutParams);
            this.customClick = customClick;
        }
    }

    public void setAdListener(XmBannerAdListener xmBannerAdListener) {
        if (adManager != null) {
            adManager.adListener = xmBannerAdListener;
        }
    }

    public void setXmBannerType(XmBannerType adType) {
        this.xmBannerType = adType;
    }
}
