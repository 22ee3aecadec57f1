package com.galtalin.base.ads.internal.common.request;

/**
 * The publisher and app ids saved by GaltaLin.init.
 */
public final class PublisherDetails {
    public final String pubId;
    public final String appId;

    public PublisherDetails(String pubId, String appId) {
        this.pubId = pubId;
        this.appId = appId;
    }
}
