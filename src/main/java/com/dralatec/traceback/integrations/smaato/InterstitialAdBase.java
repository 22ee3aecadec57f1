package com.dralatec.traceback.integrations.smaato;

import android.net.Uri;
import android.view.View;
import android.view.ViewParent;

import com.smaato.soma.internal.ReceivedBanner;
import com.smaato.soma.internal.views.CustomWebView;
import com.smaato.soma.video.VASTView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the Smaato integrations: finds the ad behind a Smaato web view and posts its events.
 */
abstract class InterstitialAdBase {

    private static final Pattern URL = Pattern.compile("https?://[^\\s\"'<>]+");

    // The ad the web view shows, found by type; null when there is none
    static ReceivedBanner getReceivedBanner(CustomWebView webView) {
        try {
            Field field = IntegrationUtils.getFirstFieldOfType(webView, ReceivedBanner.class);
            return field == null ? null : (ReceivedBanner) field.get(webView);
        } catch (Exception e) {
            return null;
        }
    }

    // The view that holds the web view
    static View getBannerView(CustomWebView webView) {
        ViewParent parent = webView.getParent();
        return parent instanceof View ? (View) parent : null;
    }

    // The package of the advertised app, when the ad's markup names one; null otherwise
    final JSONObject getServerInfo(ReceivedBanner banner) {
        if (banner == null || banner.getRichMediaData() == null) {
            return null;
        }
        String adPackage = IntegrationUtils.extractPackageNameFromString(banner.getRichMediaData());
        if (adPackage == null || adPackage.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject().put(LocalEventConsts.EVENT_KEY_AD_PACKAGE, adPackage);
        } catch (JSONException e) {
            return null;
        }
    }

    // The first link after the marker in the ad's markup, as its destination with its parameters
    final JSONObject parseRichMedia(String richMedia, String marker) {
        int start = richMedia == null ? -1 : richMedia.indexOf(marker);
        if (start < 0) {
            return null;
        }
        Matcher matcher = URL.matcher(richMedia);
        if (!matcher.find(start)) {
            return null;
        }
        JSONObject data = parseUrlParams(matcher.group(), "");
        try {
            data.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, matcher.group());
        } catch (JSONException ignored) {
        }
        return data;
    }

    // The query parameters of the URL whose names start with the prefix
    final JSONObject parseUrlParams(String url, String prefix) {
        JSONObject params = new JSONObject();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            if (name.startsWith(prefix)) {
                try {
                    params.put(name, uri.getQueryParameter(name));
                } catch (JSONException ignored) {
                }
            }
        }
        return params;
    }

    final void sendAdEvent(String event, JSONObject eventData, Advertising.AdType adType, CustomWebView webView) {
        LocalEventManager.post(event, buildEventData(eventData, adType, null));
    }

    // Starts the display timer of the shown ad
    final void reportAdView(JSONObject eventData, CustomWebView webView, View bannerView) {
        LocalEventManager.post(LocalEventConsts.EVENT_START_DISPLAY_TIMER, IntegrationUtils.copyJSONObject(eventData));
    }

    static JSONObject buildEventData(JSONObject eventData, Advertising.AdType adType, VASTView vastView) {
        try {
            eventData.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adType == null ? null : adType.getValue());
        } catch (JSONException ignored) {
        }
        return eventData;
    }
}
