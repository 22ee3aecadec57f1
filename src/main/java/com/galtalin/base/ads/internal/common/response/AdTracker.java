package com.galtalin.base.ads.internal.common.response;

import com.galtalin.base.ads.internal.common.AdTrackerType;

import java.io.Serializable;
import java.util.List;

/**
 * The tracker URLs of one type that the ad response carries.
 */
public final class AdTracker implements Serializable {
    private final AdTrackerType type;
    private final List<String> trackerUrls;

    public AdTracker(AdTrackerType type, List<String> trackerUrls) {
        this.type = type;
        this.trackerUrls = trackerUrls;
    }

    public List<String> getTrackerUrls() {
        return trackerUrls;
    }
}
