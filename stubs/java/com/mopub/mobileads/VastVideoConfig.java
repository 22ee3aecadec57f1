// Stand-in for the MoPub SDK (an ad network): a parsed VAST video ad.
package com.mopub.mobileads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Nothing sets these fields, so the getters give null, false or an empty list, while MoPub's VAST
 * parser fills them.
 */
public class VastVideoConfig implements Serializable {

    private final List<VastTracker> impressionTrackers = new ArrayList<>();
    private String clickThroughUrl;
    private String dspCreativeId;
    private String networkMediaFileUrl;
    private boolean rewardedVideo;

    public boolean isRewardedVideo() {
        return rewardedVideo;
    }

    public List<VastTracker> getImpressionTrackers() {
        return impressionTrackers;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public String getDspCreativeId() {
        return dspCreativeId;
    }

    public String getNetworkMediaFileUrl() {
        return networkMediaFileUrl;
    }
}
