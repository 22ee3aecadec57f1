// Stand-in for the Smaato SDK: the publisher and ad space an ad is requested for.
package com.smaato.soma;

public final class AdSettings {
    private long publisherId;
    private long adspaceId;

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    public boolean isSet() {
        return publisherId > 0 && adspaceId > 0;
    }
}
