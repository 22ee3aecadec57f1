// Stand-in for the IronSource SDK: the integration check, which has nothing to check here.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public final class IntegrationHelper {
    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
    }
}
