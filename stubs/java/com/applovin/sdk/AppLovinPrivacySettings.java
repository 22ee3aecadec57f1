// Stand-in for the AppLovin SDK: the user's consent; the stand-in has no use for it.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
