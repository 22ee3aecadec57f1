/*
 * Hands each received value to the owning integration as its JS context; the key is ignored.
 */
package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.OnValueReceivedListener;

final class UtilsJsCallback implements OnValueReceivedListener {
    private ChartboostIntegration owner;
    UtilsJsCallback(ChartboostIntegration owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onValueReceived(String key, String value) {
        ChartboostIntegration.loadJsContext(this.owner, value);
    }
}
