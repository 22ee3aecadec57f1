// Stand-in for the Smaato SDK: a received video ad.
package com.smaato.soma.video;

public final class VASTAd {
    private final String videoClickThrough;

    public VASTAd(String videoClickThrough) {
        this.videoClickThrough = videoClickThrough;
    }

    public String getVideoClickThrough() {
        return videoClickThrough;
    }
}
