package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class ChartboostIntegration$1 extends LocalEvent {
    private ChartboostIntegration owner;
    ChartboostIntegration$1(ChartboostIntegration owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject data, Object... args) {
        ChartboostIntegration.access$7500(this.owner, data);
    }
}
