package com.galtalin.base.ads.internal.common.adinfo;

import com.galtalin.base.ads.XmAdSize;
import com.galtalin.base.ads.internal.AdFormat;

import java.io.Serializable;

/**
 * The format and size that the ad response gives.
 */
public final class AdSizeInfo implements Serializable {
    public AdFormat format;
    public XmAdSize size;
}
