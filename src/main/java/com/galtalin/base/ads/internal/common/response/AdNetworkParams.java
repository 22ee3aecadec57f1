/*
 * Collects the name/value parameters of one ad network in the order they are added;
 * AdResponseParser appends one entry per element of a network's parameter array.
 */
package com.galtalin.base.ads.internal.common.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class AdNetworkParams implements Serializable {
    public List<AdNetworkParam> params;
    
    public AdNetworkParams() {
        this.params = new ArrayList();
    }
    
    public final void addParam(AdNetworkParam param) {
        this.params.add(param);
    }
}
