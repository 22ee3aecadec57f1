/*
 * Holds one name/value pair from an ad network's parameter list, created by AdResponseParser for
 * each entry.
 */
package com.galtalin.base.ads.internal.common.response;

import java.io.Serializable;

public final class AdNetworkParam implements Serializable {
    public String name;
    public String value;
    
    public AdNetworkParam(String paramName, String paramValue) {
        this.name = paramName;
        this.value = paramValue;
    }
}
