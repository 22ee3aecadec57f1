// Stand-in for the Tappx SDK: why a load failed.
package com.tappx.sdk.android;

public enum TappxAdError {
    NO_FILL
}
