package com.galtalin.base.ads.internal.common.response;

import java.io.Serializable;

public final class AdNetwork implements Serializable {
    public String label;
    public String networkName;
    public AdNetworkParams params;
    public String tag;
    /**
     * Package-private; AdResponseParser sets it and AdResponse sorts by it.
     */
    int priority;
    public int networkId;
    public int userId;
}
