package com.galtalin.adcolony.internal.util;

import com.adcolony.sdk.AdColonyAdOptions;
import com.galtalin.base.ads.adsettings.XmAdSettings;

/**
 * Builds the AdColony ad options of a request. The settings may be null.
 */
public class AdOptionsHelper {

    public static AdColonyAdOptions buildAdOptions(XmAdSettings xmAdSettings) {
        return new AdColonyAdOptions();
    }
}
