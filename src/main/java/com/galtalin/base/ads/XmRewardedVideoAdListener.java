package com.galtalin.base.ads;

/**
 * Hears the events of an XmRewardedVideoAd; all calls come on the main thread.
 */
public interface XmRewardedVideoAdListener {

    /** A video is loaded: isReady() is true and show() may be called. */
    void onRewardedVideoAdLoaded();

    /** No video could be loaded, or the load was refused (see the code). */
    void onRewardedVideoAdFailedToLoad(XmErrorCode errorCode);

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClicked();

    void onRewardedVideoAdClosed();

    /** The user watched the video; the item may be null when the network gives no reward details. */
    void onRewarded(XmRewardItem rewardItem);

    void onRewardedVideoAdFailedToPlay(XmErrorCode errorCode);

    void onRewardedVideoAdLeftApplication();
}
