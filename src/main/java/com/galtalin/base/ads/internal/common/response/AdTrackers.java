/*
 * Groups an ad response's six tracker lists, one per type: impression, click, bad ad, network
 * request, video complete and brand. Each field starts as a tracker with an empty list, so a
 * getter returns null only after its setter was given null. AdResponseParser replaces all six with
 * parsed trackers.
 */
package com.galtalin.base.ads.internal.common.response;

import com.galtalin.base.ads.internal.common.AdTrackerType;

import java.io.Serializable;
import java.util.ArrayList;

public class AdTrackers implements Serializable {
    private AdTracker mBrandTracker;
    /**
     * These defaults give each type an empty list, so an AdTrackers built without the parser
     * reports no URLs instead of null.
     */
    private AdTracker mImprsTracker = new AdTracker(AdTrackerType.IMPRESSION, new ArrayList());
    private AdTracker mClcksTracker = new AdTracker(AdTrackerType.CLICK, new ArrayList());
    private AdTracker mBadTracker = new AdTracker(AdTrackerType.BAD_AD, new ArrayList());
    private AdTracker mAnReqsTracker = new AdTracker(AdTrackerType.AN_REQ, new ArrayList());
    private AdTracker mVidTracker = new AdTracker(AdTrackerType.VIDEO_COMPLETE, new ArrayList());

    /**
     * The brand tracker is set here rather than at its declaration; both happen during
     * construction, so the result is the same as for the other five.
     */
    public AdTrackers() {
        this.mBrandTracker = new AdTracker(AdTrackerType.BRAND, new ArrayList());
    }
    
    public AdTracker getAnReqsTracker() {
        return this.mAnReqsTracker;
    }
    
    public AdTracker getBadTracker() {
        return this.mBadTracker;
    }
    
    public AdTracker getBrandTracker() {
        return this.mBrandTracker;
    }
    
    public AdTracker getClcksTracker() {
        return this.mClcksTracker;
    }
    
    public AdTracker getImprsTracker() {
        return this.mImprsTracker;
    }
    
    public AdTracker getVidTracker() {
        return this.mVidTracker;
    }
    
    /**
     * Setters store the given tracker as is, replacing the default; no check ties the tracker's
     * own type to the slot it is put in.
     */
    public void setAnReqsTracker(AdTracker anReqstracker) {
        this.mAnReqsTracker = anReqstracker;
    }
    
    public void setBadTracker(AdTracker badtracker) {
        this.mBadTracker = badtracker;
    }
    
    public void setBrandTracker(AdTracker brandTracker) {
        this.mBrandTracker = brandTracker;
    }
    
    public void setClcksTracker(AdTracker clickTracker) {
        this.mClcksTracker = clickTracker;
    }
    
    public void setImprsTracker(AdTracker imprsTracker) {
        this.mImprsTracker = imprsTracker;
    }
    
    public void setVidTracker(AdTracker vidTracker) {
        this.mVidTracker = vidTracker;
    }
}
