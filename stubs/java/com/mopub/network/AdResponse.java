// Stand-in for the MoPub SDK (an ad network): the ad server's answer for one ad.
package com.mopub.network;

import java.io.Serializable;

/**
 * Built here by a public seven-argument constructor, whereas MoPub builds it through its Builder.
 */
public class AdResponse implements Serializable {

    private final String adUnitId;
    private final String adType;
    private final String networkType;
    private final String dspCreativeId;
    private final String stringBody;
    private final String impressionTrackingUrl;
    private final String clickTrackingUrl;

    public AdResponse(String adUnitId, String adType, String networkType, String dspCreativeId,
                      String stringBody, String impressionTrackingUrl, String clickTrackingUrl) {
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.networkType = networkType;
        this.dspCreativeId = dspCreativeId;
        this.stringBody = stringBody;
        this.impressionTrackingUrl = impressionTrackingUrl;
        this.clickTrackingUrl = clickTrackingUrl;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdType() {
        return adType;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getDspCreativeId() {
        return dspCreativeId;
    }

    public String getStringBody() {
        return stringBody;
    }

    public String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }
}
