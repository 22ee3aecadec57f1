// Stand-in for the MoPub SDK (an ad network): one tracking URL of a VAST video.
package com.mopub.mobileads;

import java.io.Serializable;

public class VastTracker implements Serializable {

    private final String content;

    public VastTracker(String content) {
        this.content = content;
    }
}
