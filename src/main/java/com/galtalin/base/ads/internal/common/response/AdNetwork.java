package com.galtalin.base.ads.internal.common.response;

public final class AdNetwork implements java.io.Serializable {
    public String label;
    public java.lang.String networkName;
    public com.galtalin.base.ads.internal.common.response.AdNetworkParams params;
    public java.lang.String tag;
    /**
     * Package-private; AdResponseParser sets it and AdResponse sorts by it.
     */
    int priority;
    public int networkId;
    public int userId;
}
