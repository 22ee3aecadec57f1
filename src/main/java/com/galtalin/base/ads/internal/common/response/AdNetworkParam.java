package com.galtalin.base.ads.internal.common.response;

/**
 * Holds one param/value pair from a network's aNParams array.
 */
public final class AdNetworkParam implements java.io.Serializable {
    public java.lang.String name;
    public java.lang.String value;
    
    public AdNetworkParam(java.lang.String paramName, java.lang.String paramValue) {
        this.name = paramName;
        this.value = paramValue;
    }
}
