// Stand-in for the StartApp SDK: an ad, as its callbacks name it.
package com.startapp.android.publish.adsCommon;

public class Ad {
    public enum AdType {
        INTERSTITIAL, REWARDED_VIDEO, VIDEO
    }
}
