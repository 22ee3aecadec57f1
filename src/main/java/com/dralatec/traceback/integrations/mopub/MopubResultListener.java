/*
 * Takes the JSON result of dispatchAdResponse for an MRAID ad and fills the integration's shared
 * fields from it and from the AdResponse, then runs the runnable so the waiting setup continues.
 * The result becomes both videoData and responseData, trackerData is built from the response, and
 * adUnitId is taken from the response, replacing any earlier value.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.JsonResultListener;
import com.dralatec.traceback.LocalEventConsts;

import org.json.JSONObject;

final class MopubResultListener implements JsonResultListener {
    private MopubAdIntegration integration;
    private AdResponse response;
    private Runnable runnable;

    MopubResultListener(MopubAdIntegration integration, AdResponse response, Runnable runnable) {
        this.integration = integration;
        this.response = response;
        this.runnable = runnable;
    }

    @Override
    public final void onResult(JSONObject result) {
        integration.adUnitId = response.getAdUnitId();

        integration.videoData = result;

        integration.trackerData = MopubAdIntegration.createImpressionJson(response);

        integration.responseData = result;

        String stringBody = response.getStringBody();
        String trackerUrl = MopubAdIntegration.extractBodyUrl(stringBody);

        String clickTrackerUrl = response.getClickTrackingUrl();
        // The impression tracking URL is used only when no URL could be extracted from the
        // response body.
        if (trackerUrl == null) {
            trackerUrl = MopubAdIntegration.extractEncodedUrl(response.getImpressionTrackingUrl());
        }

        // A result that has a destination URL always replaces clickData. Otherwise clickData is
        // built from the tracker and click-tracking URLs only if it is still empty.
        if (result.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL)) {
            integration.clickData = MopubAdIntegration.extractKnownFields(result);
        } else {
            if (integration.clickData == null) {
                integration.clickData = MopubAdIntegration.createDomainAdvertiserData(trackerUrl, clickTrackerUrl);
            }
        }

        runnable.run();
    }

}
