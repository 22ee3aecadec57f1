// Stand-in for the AppsFlyer SDK (an attribution service): the install referrer, which a test or an
// app's install broadcast sets; null until then.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerProperties {
    private static final AppsFlyerProperties INSTANCE = new AppsFlyerProperties();
    private String referrer;

    public static AppsFlyerProperties getInstance() {
        return INSTANCE;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getReferrer(Context context) {
        return referrer;
    }
}
