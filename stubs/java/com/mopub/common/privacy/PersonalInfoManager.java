// Stand-in for the MoPub SDK (an ad network): keeps the user's consent for ad targeting.
package com.mopub.common.privacy;

public class PersonalInfoManager {

    private boolean consentGranted;

    public void grantConsent() {
        consentGranted = true;
    }

    public void revokeConsent() {
        consentGranted = false;
    }
}
