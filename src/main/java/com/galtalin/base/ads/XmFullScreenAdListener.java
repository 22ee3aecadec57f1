package com.galtalin.base.ads;

/**
 * Hears the events of an XmFullscreenAd; all calls come on the main thread.
 */
public interface XmFullScreenAdListener {

    /** An ad is loaded: isReady() is true and show() may be called. */
    void onFullScreenAdLoaded();

    /** No ad could be loaded or played, or a load or show was refused (see the code). */
    void onFullScreenAdFailedToLoad(XmErrorCode errorCode);

    void onFullScreenAdShown();

    void onFullScreenAdClicked();

    /** The ad was closed; the next one needs a new load. */
    void onFullScreenAdDismissed();
}
