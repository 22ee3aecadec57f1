// Stand-in for the Smaato SDK: an ad as received from the network.
package com.smaato.soma.internal;

import com.smaato.soma.AdType;

public final class ReceivedBanner {
    private final AdType adType;
    private final String richMediaData;

    public ReceivedBanner(AdType adType, String richMediaData) {
        this.adType = adType;
        this.richMediaData = richMediaData;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getRichMediaData() {
        return richMediaData;
    }
}
