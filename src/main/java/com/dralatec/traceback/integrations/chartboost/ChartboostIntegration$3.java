package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.OnValueReceivedListener;

final class ChartboostIntegration$3 implements OnValueReceivedListener {
    private ChartboostIntegration owner;
    ChartboostIntegration$3(ChartboostIntegration owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onValueReceived(String key, String value) {
        ChartboostIntegration.access$7400(this.owner, value);
    }
}
