// Stand-in for the AdColony SDK: app options; the stand-in has no use for them.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    public AdColonyAppOptions setUserID(String userId) {
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean gdprRequired) {
        return this;
    }

    public AdColonyAppOptions setGDPRConsentString(String consentString) {
        return this;
    }

    public AdColonyAppOptions setTestModeEnabled(boolean testMode) {
        return this;
    }
}
