package com.galtalin.base.ads.internal.common.initialization;

/**
 * The banner refresh settings of the init answer; null fields were not sent.
 */
public final class BannerInfo {
    public Boolean autoRefresh;
    public Integer refreshInterval;
}
