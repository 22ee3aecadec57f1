package com.galtalin.base.ads;

/**
 * Hears the events of an XmAdView; all calls come on the main thread.
 */
public interface XmBannerAdListener {

    /** A banner is loaded and stands in the XmAdView; a refresh that loads calls it again. */
    void onBannerAdLoaded();

    /** No banner could be loaded, or the load was refused (see the code). */
    void onBannerAdFailedToLoad(XmErrorCode errorCode);

    void onBannerAdClicked();

    /** The banner opened its full-size view. */
    void onBannerAdExpanded();

    /** The banner closed its full-size view. */
    void onBannerAdCollapsed();

    void onBannerAdLeftApplication();
}
