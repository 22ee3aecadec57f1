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
    /**
     * The constructor leaves this null, so only a response filled by the parser has trackers.
     */
    public AdTrackers trackers;
    List<AdNetwork> networks;
    
    public AdResponse() {
        this.adInfo = new AdSizeInfo();
        this.networks = new ArrayList();
        this.requestId = "";
    }
    
    /**
     * Sorts the stored list in place by ascending priority and returns that same list. Equal
     * priorities keep parse order because Collections.sort is stable.
     */
    public final List<AdNetwork> getSortedNetworks() {
        Collections.sort(this.networks, new Comparator() {
            @Override
            public final int compare(Object adn, Object adn2) {
                AdNetwork adNetwork = (AdNetwork) adn;
                AdNetwork adNetwork2 = (AdNetwork) adn2;
                return adNetwork.priority < adNetwork2.priority ? -1 : (adNetwork.priority > adNetwork2.priority ? 1 : 0);
            }
        });
        return this.networks;
    }
}
