// Stand-in for the MoPub SDK (an ad network): the report of a shown ad, holding its AdResponse.
package com.mopub.common;

import com.mopub.network.AdResponse;

import java.io.Serializable;

public class AdReport implements Serializable {

    private final AdResponse response;

    public AdReport(AdResponse response) {
        this.response = response;
    }
}
