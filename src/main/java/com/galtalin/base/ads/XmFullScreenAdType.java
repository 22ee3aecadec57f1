package com.galtalin.base.ads;

/**
 * The kind of full-screen ad to load; the server's answer says whether it is an interstitial or a video.
 */
public enum XmFullScreenAdType {
    FULL_SCREEN_TYPE_DEFAULT
}
