/*
 * Carries the publisher and app ids; callers fill the Builder's public fields, then pass the
 * Builder to the constructor, which copies them.
 */
package com.galtalin.base.ads.internal.common.initialization;

/**
 * The ids that the init request sends.
 */
public final class InitializationRequest {
    public final String publisherId;
    public final String appId;

    public InitializationRequest(Builder builder) {
        this.publisherId = builder.publisherId;
        this.appId = builder.appId;
    }

    public static class Builder {
        public String publisherId;
        public String appId;
    }
}
