package com.galtalin.base.ads.internal.common.response;

/**
 * Starts empty; addParam keeps arrival order and keeps duplicate names.
 */
public final class AdNetworkParams implements java.io.Serializable {
    public java.util.List<com.galtalin.base.ads.internal.common.response.AdNetworkParam> params;
    
    public AdNetworkParams() {
        this.params = new java.util.ArrayList();
    }
    
    public final void addParam(com.galtalin.base.ads.internal.common.response.AdNetworkParam param) {
        this.params.add(param);
    }
}
