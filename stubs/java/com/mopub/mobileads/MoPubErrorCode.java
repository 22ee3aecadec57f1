// Stand-in for the MoPub SDK (an ad network): why a load failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
