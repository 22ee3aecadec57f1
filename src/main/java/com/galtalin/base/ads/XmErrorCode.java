package com.galtalin.base.ads;

/**
 * Why an ad failed to load or show.
 */
public enum XmErrorCode {
    /** The network had no ad. */
    NETWORK_NO_FILL,
    /** The network was given data it cannot use. */
    INVALID_DATA,
    /** The network's SDK was not in a state to load. */
    NETWORK_INVALID_STATE,
    /** The network took longer than its load time-out. */
    NETWORK_TIMEOUT,
    /** No network of the waterfall had an ad. */
    NO_FILL,
    UNSPECIFIED,
    /** The request was not valid, e.g. no appId or pubId. */
    BAD_REQUEST,
    NO_CONNECTION,
    /** A load is already in progress. */
    AD_LOADING,
    /** The ad is being shown. */
    AD_SHOWING
}
