// Stand-in for the Tappx SDK: the options of an ad request.
package com.tappx.sdk.android;

public class AdRequest {
    private boolean useTestAds;

    public AdRequest useTestAds(boolean useTestAds) {
        this.useTestAds = useTestAds;
        return this;
    }

    public boolean isUseTestAds() {
        return useTestAds;
    }
}
