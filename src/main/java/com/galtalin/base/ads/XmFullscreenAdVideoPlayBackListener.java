package com.galtalin.base.ads;

/**
 * Hears the playback of an XmFullscreenAd that is a video; all calls come on the main thread.
 */
public interface XmFullscreenAdVideoPlayBackListener {

    void onVideoStarted();

    void onVideoCompleted();
}
