/*
 * Turns InMobi banner display and click notifications into the library's generic ad events. The
 * constructor sets up view listeners from the resolveSdkId descriptor and registers two LocalEvent
 * handlers. The display handler saves a copy of each event's data per WebView, finds the enclosing
 * InMobiBanner and posts EVENT_AD_DISPLAYED. The click handler merges that saved data back in and
 * posts EVENT_AD_CLICKED or EVENT_AD_EXPANDED, depending on the click source.
 */
package com.dralatec.traceback.integrations.inmobi;

import android.view.View;
import android.webkit.WebView;

import com.inmobi.ads.InMobiBanner;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks InMobi banner ads and collects ad data.
 */
final class InMobiBannerTracker extends InMobiAdapterBase {
    /**
     * Table read by decodeString, which takes length chars starting at offset.
     */
    private static char[] encodedChars = {};
    /**
     * Applied as i * charKey, so the same stored char yields a different result at each position.
     */
    private static long charKey = -1313213823847322002L;
    /**
     * Filled by the display handler and read by the click handler; weak keys keep this map from
     * holding a WebView alive.
     */
    private Map<WebView, JSONObject> viewEventData = new WeakHashMap();

    InMobiBannerTracker(InMobiIntegration integration) {
        super(integration);

        IntegrationUtils.setupViewListeners(resolveSdkId());

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decodeString('\ue609', 0, 1).intern() + decodeString('\ucd84', 1, 12).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, Object... params) {
                WebView webView = (WebView) getParam(0, params);
                // The copy is taken before eventData goes to addEventFields, so later clicks on
                // this view get the display-time data.
                viewEventData.put(webView, IntegrationUtils.copyJSONObject(eventData, true));

                // Walk up the view hierarchy to the enclosing banner (null if there is none)
                View tgtView = webView;
                // Stops at the first ancestor that is an InMobiBanner, or when a parent is null.
                while (tgtView != null && !(tgtView instanceof InMobiBanner)) {
                    tgtView = (View) tgtView.getParent();
                }

                // The executor value is turned into the ID string that addEventFields attaches.
                Object banner = findExecutorFieldValue((InMobiBanner) tgtView);

                LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED,
                        addEventFields(eventData, Advertising.AdType.BANNER, getLongFieldAsString(banner)));
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decodeString('\ue609', 0, 1).intern() + decodeString('\ucd84', 1, 12).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, Object... params) {
                WebView clickedView = (WebView) getParam(0, params);

                JSONObject viewSavedEventData = viewEventData.get(clickedView);

                // Any click source other than this decoded value is handled as a click on the
                // banner itself.
                boolean clickedOnBanner = !eventData.opt(LocalEventConsts.EVENT_KEY_CLICK_SOURCE).equals(decodeString('\ueb02', 134, 6).intern());
                if (clickedOnBanner) {
                    View tgtView = clickedView;

                    while (tgtView != null && !(tgtView instanceof InMobiBanner)) {
                        tgtView = (View) tgtView.getParent();
                    }

                    Object banner = findExecutorFieldValue((InMobiBanner) tgtView);

                    // Without a saved entry (the view was never seen displaying, or was already
                    // collected), eventData is posted as received.
                    if (viewSavedEventData != null) {
                        IntegrationUtils.copyJSONEntries(eventData, viewSavedEventData);
                    }

                    LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED,
                            addEventFields(eventData, Advertising.AdType.BANNER, getLongFieldAsString(banner)));

                } else {
                    // Here the ad object is found from the clicked view's holder instead of by
                    // walking up the parents.
                    Object overlay = findAdObjectFromHolder(clickedView, InMobiBanner.class);

                    String executorId = getLongFieldAsString(overlay);
                    // The ad hash is an empty string when absent, since optString returns that;
                    // the saved data may be null.
                    setAdDetails(eventData.optString(LocalEventConsts.EVENT_KEY_AD_HASH), Advertising.AdType.BANNER, executorId, viewSavedEventData, true);

                    LocalEventManager.post(LocalEventConsts.EVENT_AD_EXPANDED,
                            addEventFields(eventData, Advertising.AdType.BANNER, executorId));
                }
            }
        });
    }

    /**
     * Decodes an obfuscated string from the encoded character table.
     */
    private static String decodeString(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is the table char XOR (i * charKey) XOR key, cut to 16 bits; at i = 0 the
            // middle term is zero.
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * charKey ^ key);
        }
        return new String(chars);
    }

    @Override
    final void execute() {
        // Rebuilds the descriptor, so the current web view script from getState is used.
        IntegrationUtils.setupViewListeners(resolveSdkId());
    }

    /**
     * On JSONException the error is logged and the partly filled object is still returned.
     */
    private JSONObject resolveSdkId() {
        JSONObject sdkId = new JSONObject();
        try {
            sdkId.put(decodeString('\u8f31', 13, 15).intern(), InMobiBanner.class.getName());
            sdkId.put(decodeString('\u8a2b', 28, 13).intern(), decodeString('\0', 41, 10).intern());
            sdkId.put(decodeString('\uad5a', 51, 14).intern(), decodeString('\ucd84', 1, 12).intern());
            sdkId.put(decodeString('\0', 65, 10).intern(), getState().getWebViewScript());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\ufaa6', 75, 27).intern(),
                    decodeString('\ub51d', 102, 29).intern() + e + decodeString('\u008e', 131, 3).intern() + e.getLocalizedMessage());
        }

        return sdkId;
    }
}
