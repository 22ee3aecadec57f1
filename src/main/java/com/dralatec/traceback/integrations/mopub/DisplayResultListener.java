/*
 * Completes a banner display once its impression data arrives. It adds response-derived impression
 * fields and the URL and advertiser fields from the view's event data, then resets the click state
 * for the ad hash. It asks MoPubBannerIntegration.buildClickData for click data worth caching and
 * posts the display event. ClickResultListener later reads the clickedAds flag and eventCache
 * entry set here, so the same view starts from a fresh state on each display.
 */
package com.dralatec.traceback.integrations.mopub;

import android.webkit.WebView;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.JsonResultListener;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import org.json.JSONException;
import org.json.JSONObject;

final class DisplayResultListener implements JsonResultListener {

    private MoPubBannerIntegration integration;
    private AdResponse adResponse;
    private JSONObject eventData;
    private WebView webView;

    DisplayResultListener(MoPubBannerIntegration bannerIntegration, AdResponse response, JSONObject data, WebView aWebView) {
        integration = bannerIntegration;
        adResponse = response;
        eventData = data;
        webView = aWebView;
    }

    @Override
    public void onResult(JSONObject impressionData) {
        // Merges the impression fields built from the ad response with the incoming impression
        // data before anything else reads it.
        IntegrationUtils.copyJSONEntries(impressionData, MoPubBannerIntegration.createImpressionJson(adResponse));

        String adHash = eventData.optString(LocalEventConsts.EVENT_KEY_AD_HASH, Integer.toHexString(webView.hashCode()));
        // Marking FALSE rather than removing it means a later non-prefixed click on this hash is
        // still posted as a plain ad click, and removing the cache entry drops click data left
        // over from an earlier ad in the same view.
        integration.clickedAds.put(adHash, Boolean.FALSE);
        integration.eventCache.remove(adHash);

        // optString returns null when the key is missing, and org.json's put with a null value
        // removes the key, so absent fields are cleared from impressionData rather than copied as
        // empty strings.
        try {
            impressionData.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, eventData.optString(LocalEventConsts.EVENT_KEY_DESTINATION_URL, null));
        }
        catch (JSONException ignored) {
        }
        try {
            impressionData.put(LocalEventConsts.EVENT_KEY_FINAL_URL, eventData.optString(LocalEventConsts.EVENT_KEY_FINAL_URL, null));
        }
        catch (JSONException ignored) {
        }
        try {
            impressionData.put(LocalEventConsts.EVENT_KEY_SOURCE_URL, eventData.optString(LocalEventConsts.EVENT_KEY_SOURCE_URL, null));
        }
        catch (JSONException ignored) {
        }
        try {
            impressionData.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, eventData.optString(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, null));
        }
        catch (JSONException ignored) {
        }
        try {
            impressionData.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, eventData.optString(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, null));
        }
        catch (JSONException ignored) {
        }
        try {
            impressionData.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE, eventData.optString(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE, null));
        }
        catch (JSONException ignored) {
        }

        // Returns null when no click data can be derived, in which case nothing is cached.
        JSONObject adClickData = com.dralatec.traceback.integrations.mopub.MoPubBannerIntegration.buildClickData(adResponse, impressionData);
        if (adClickData != null) {
            // Caches the result only when it carries one of the four fields, so an empty object
            // never replaces the cleared cache entry.
            if (adClickData.has(LocalEventConsts.EVENT_KEY_SOURCE_URL) || adClickData.has(LocalEventConsts.EVENT_KEY_FINAL_URL) || adClickData.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL) || adClickData.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {
                integration.eventCache.put(adHash, adClickData);
                IntegrationUtils.copyJSONEntries(eventData, adClickData);
            }
        }

        // After a put above this re-reads the same object, so the display event carries the cached
        // click data either way.
        if (integration.eventCache.get(adHash) != null)
            IntegrationUtils.copyJSONEntries(eventData, integration.eventCache.get(adHash));
        LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, integration.fillEventData(eventData, Advertising.AdType.BANNER, adResponse.getAdUnitId(), impressionData));
    }

}
