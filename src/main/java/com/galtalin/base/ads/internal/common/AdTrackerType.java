/*
 * Kinds of ad trackers; constants only, with no data or behavior.
 */
package com.galtalin.base.ads.internal.common;

public enum AdTrackerType {
    IMPRESSION, CLICK, BAD_AD, AN_REQ, VIDEO_COMPLETE, BRAND
}
