/*
 * Handles the impression-data result for one banner click, builds a click event from the stored ad
 * data and the ad unit id, and posts it through LocalEventManager. A click URL that starts with
 * the derived prefix counts as a first click: it marks the ad hash TRUE in the integration's
 * shared clickedAds map and is posted as an ad click. Later clicks on a hash already marked TRUE
 * are posted as extra clicks. Other clicks go out as plain ad clicks, and ad clicks are first
 * merged with any data that DisplayResultListener cached in eventCache.
 */
package com.dralatec.traceback.integrations.mopub;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.JsonResultListener;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import org.json.JSONObject;

final class ClickResultListener implements JsonResultListener {

    /**
     * Added after 205 in the loop below, so each source char ends up shifted by a net 205 − 111 =
     * 94.
     */
    private static int PREFIX_SHIFT = 111;

    private WebView webView;
    private MoPubBannerIntegration integration;
    private AdResponse adResponse;
    private JSONObject adData;

    ClickResultListener(MoPubBannerIntegration bannerIntegration, JSONObject data, AdResponse response, WebView aWebView) {
        integration = bannerIntegration;
        adData = data;
        adResponse = response;
        webView = aWebView;
    }

    @Override
    public void onResult(JSONObject impressionData) {
        JSONObject clickEvent = integration.fillEventData(adData, Advertising.AdType.BANNER, adResponse.getAdUnitId(), impressionData);
        String clickUrl = adData.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);
        // Falls back to the web view's hashCode in hex, the same key DisplayResultListener
        // computes for the same view, so both listeners share clickedAds and eventCache entries.
        String adHash = adData.optString(LocalEventConsts.EVENT_KEY_AD_HASH, Integer.toHexString(webView.hashCode()));
        if (!TextUtils.isEmpty(clickUrl)) {
            // Decode the prefix: shift each char, rotate left by one, then reverse
            char[] sourcePrefix = "".toCharArray();
            char[] encodedPrefix = new char[14];

            for (int i = 0; i < 14; i++) {
                encodedPrefix[i] = (char) (sourcePrefix[i] + 205);
                encodedPrefix[i] -= PREFIX_SHIFT;
            }

            char[] rotated = new char[14];
            System.arraycopy(encodedPrefix, 0, rotated, 0, 14);
            // With chars a..n, these two copies put a at index 13 and b..n at indexes 0..12.
            System.arraycopy(rotated, 0, encodedPrefix, 13, 1);
            System.arraycopy(rotated, 1, encodedPrefix, 0, 13);

            char[] decodedPrefix = new char[14];
            // Index i takes char 13 − i, so index 0 gets the last rotated char, which is a in the
            // example above.
            for (int i = 0; i < 14; i++)
                decodedPrefix[i] = encodedPrefix[14 - i - 1];
            String eventPrefix = new String(decodedPrefix).intern();

            if (clickUrl.startsWith(eventPrefix)) {
                integration.clickedAds.put(adHash, Boolean.TRUE);
                if (integration.eventCache.get(adHash) != null)
                    IntegrationUtils.copyJSONEntries(clickEvent, integration.eventCache.get(adHash));
                LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, clickEvent);

                return;
            }
        }

        // Checked for null first, because unboxing an absent entry in the next condition would
        // throw.
        if (integration.clickedAds.get(adHash) != null) {
            if (integration.clickedAds.get(adHash)) {
                LocalEventManager.post(LocalEventConsts.EVENT_CLICK_EXTRA, clickEvent);
                return;
            }
        }

        // Reached when the URL is empty or lacks the prefix and the hash is not marked TRUE;
        // clickedAds is left unchanged here.
        if (integration.eventCache.get(adHash) != null)
            IntegrationUtils.copyJSONEntries(clickEvent, integration.eventCache.get(adHash));
        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, clickEvent);
    }
}
