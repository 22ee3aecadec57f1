/*
 * Holds the parsed result of one ad request: format and size info, a request id, tracker URLs and
 * the candidate networks, which callers read through getSortedNetworks.
 */
package com.galtalin.base.ads.internal.common.response;

import com.galtalin.base.ads.internal.common.adinfo.AdSizeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AdResponse implements Serializable {
    public AdSizeInfo adInfo;
    public String requestId;
    public AdTrackers trackers;
    List<AdNetwork> networks;
    
    public AdResponse() {
        this.adInfo = new AdSizeInfo();
        this.networks = new ArrayList();
        this.requestId = "";
    }
    
    /**
     * Sorts the stored list in place by ascending priority, so lower numbers come first; the same
     * list object is returned, so the new order persists in this response.
     */
    public final List<AdNetwork> getSortedNetworks() {
        Collections.sort(this.networks, new Comparator<AdNetwork>() {
            @Override
            public final int compare(AdNetwork adNetwork, AdNetwork adNetwork2) {
                return adNetwork.priority < adNetwork2.priority ? -1 : (adNetwork.priority > adNetwork2.priority ? 1 : 0);
            }
        });
        return this.networks;
    }
}
