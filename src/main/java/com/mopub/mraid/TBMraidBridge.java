package com.mopub.mraid;

/**
 * Reads the click state of an MRAID bridge from inside MoPub's package.
 */
public final class TBMraidBridge {

    private TBMraidBridge() {}

    /** Whether the ad behind the bridge was clicked; false for no bridge. */
    public static boolean isClicked(MraidBridge bridge) {
        return bridge != null && bridge.clicked;
    }
}
