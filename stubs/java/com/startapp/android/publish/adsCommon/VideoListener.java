// Stand-in for the StartApp SDK: video completion callback.
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
    void onVideoCompleted();
}
