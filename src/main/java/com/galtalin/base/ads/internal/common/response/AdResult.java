package com.galtalin.base.ads.internal.common.response;

import com.galtalin.base.ads.XmErrorCode;

import java.io.Serializable;

/**
 * Bundles a parsed ad response with an error code and a status code.
 */
public final class AdResult implements Serializable {
    public XmErrorCode errorCode;
    public AdResponse response;
    public int statusCode;
}
