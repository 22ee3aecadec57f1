package com.galtalin.base.ads.internal.banner;

/**
 * Told when XmAdView sees a touch on the banner it holds.
 */
public interface AdViewCustomClick {
    void onAdViewClicked();
}
