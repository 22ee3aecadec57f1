// Stand-in for the StartApp SDK: keeps the app id it is started with; nothing leaves the machine.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;

public final class StartAppSDK {
    static String appId;

    private StartAppSDK() {
    }

    public static void init(Activity activity, String id, boolean returnAds) {
        appId = id;
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }

    /** Ads fill once the SDK is started with a non-empty app id. */
    public static boolean hasAppId() {
        return appId != null && !appId.isEmpty();
    }
}
