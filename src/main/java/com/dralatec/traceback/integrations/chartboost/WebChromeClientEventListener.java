/*
 * Forwards each local event's data to the owning integration's web chrome client handler and drops
 * any extra arguments.
 */
package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class WebChromeClientEventListener extends LocalEvent {
    private ChartboostIntegration owner;
    WebChromeClientEventListener(ChartboostIntegration owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject data, Object... args) {
        ChartboostIntegration.onWebChromeClientEvent(this.owner, data);
    }
}
