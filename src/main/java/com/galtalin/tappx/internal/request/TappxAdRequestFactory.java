package com.galtalin.tappx.internal.request;

import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.tappx.sdk.android.AdRequest;

/**
 * Builds the Tappx AdRequest from XmAdSettings.
 */
public class TappxAdRequestFactory {

    /**
     * Returns null when there are no settings, so the caller makes a plain request.
     */
    public AdRequest createAdRequest(XmAdSettings adSettings) {
        if (adSettings == null) {
            return null;
        }
        return new AdRequest().useTestAds(adSettings.isTesting());
    }
}
