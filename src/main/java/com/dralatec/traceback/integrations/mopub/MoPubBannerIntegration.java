/*
 * Hooks banner ads in MoPub views. The constructor sets up view listeners and registers two
 * LocalEventManager handlers, one for display and one for click. Each handler takes the WebView
 * from the event arguments and pulls its AdResponse out of MoPub internals by reflection. It then
 * hands the response to dispatchAdResponse with a DisplayResultListener or, for confirmed clicks,
 * a ClickResultListener. The listeners share the clickedAds map and the inherited eventCache with
 * this class, and DisplayResultListener calls buildClickData to choose what to cache. Event names,
 * JSON keys and log texts come from decode.
 */
package com.dralatec.traceback.integrations.mopub;

import android.webkit.WebView;

import com.mopub.common.AdReport;
import com.mopub.mobileads.AdAlertGestureListener;
import com.mopub.mobileads.BaseHtmlWebView;
import com.mopub.mobileads.HtmlBannerWebView;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.ViewGestureDetector;
import com.mopub.mraid.MraidBridge;
import com.mopub.mraid.TBMraidBridge;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class MoPubBannerIntegration extends BaseMopubIntegration {

    // Encoded string table and key used by decode()
    private static char[] ENCODED_CHARS = {};
    /**
     * Multiplied by each char's index inside decode, so every position in a slice is XORed with a
     * different mask.
     */
    private static long DECODE_KEY = -8322049042249295530L;

    /**
     * Keyed by ad hash: FALSE after a display, TRUE after a first recognized click, absent for
     * hashes never displayed.
     */
    Map<String, Boolean> clickedAds = new HashMap<>();

    MoPubBannerIntegration(MoPubListener bridge) {
        super(bridge);
        // Runs after super(bridge), so getBridge inside buildViewParams already has the bridge;
        // prepare repeats this call later.
        IntegrationUtils.setupViewListeners(buildViewParams());

        // Captured because this inside the anonymous LocalEvent classes would refer to the
        // handler, not the integration.
        final MoPubBannerIntegration integration = this;

        // Both registrations append the same two decoded suffixes to their base event names.
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decode('\0', 1, 0).intern() + decode('\0', 11, 1).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject adData, Object... args) {
                final WebView adView = (WebView) getParam(0, args);
                final AdResponse adResponse = resolveAdResponse(adView);

                integration.dispatchAdResponse(adResponse, new DisplayResultListener(integration, adResponse, adData, adView));
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decode('\0', 1, 0).intern() + decode('\0', 11, 1).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject adData, Object... args) {
                WebView adView = (WebView) getParam(0, args);
                // Only MRAID and HTML banner views can report a click, so other view types produce
                // an error report and no click event.
                boolean clicked = false;
                if (adView instanceof MraidBridge.MraidWebView) {
                    clicked = TBMraidBridge.isClicked(MoPubBannerIntegration.getMraidBridge(adView));
                }
                else if (adView instanceof HtmlBannerWebView) {
                    clicked = ((HtmlBannerWebView) adView).wasClicked();

                }
                else {
                    IntegrationUtils.sendErrorForIntegration(decode('\u23db', 26, 98).intern(), decode('\0', 56, 164).intern() + adView.getClass(), decode('\u1b7a', 5, 220).intern(), null);
                }
                if (clicked) {
                    final AdResponse adResponse = resolveAdResponse(adView);

                    integration.dispatchAdResponse(adResponse, new ClickResultListener(integration, adData, adResponse, adView));
                }
            }
        });
    }

    /**
     * Follows a reflection chain from view to gesture listener, then to its AdReport field and
     * finally to that report's AdResponse field. For MRAID views the bridge itself serves as the
     * listener; for HTML banners the listener is read from the view's gesture detector. Returns
     * null for unsupported views or after reporting any exception thrown along the chain.
     */
    private static AdResponse resolveAdResponse(WebView adView) {
        try {
            Object adGestureListener = null;
            if (adView instanceof MraidBridge.MraidWebView) {
                adGestureListener = getMraidBridge(adView);
            }
            else if (adView instanceof HtmlBannerWebView) {
                // The detector field is looked up on BaseHtmlWebView with ViewGestureDetector's
                // class name as the prefix, and setAccessible lets the non-public field be read.
                Field gestureDetectorField = IntegrationUtils.getFirstFieldWithPrefix(BaseHtmlWebView.class, com.mopub.mobileads.ViewGestureDetector.class.getName());
                gestureDetectorField.setAccessible(true);
                ViewGestureDetector gestureDetector = (ViewGestureDetector) gestureDetectorField.get(adView);

                Field gestureListenerField = IntegrationUtils.getFirstFieldOfType(gestureDetector, AdAlertGestureListener.class);
                gestureListenerField.setAccessible(true);
                adGestureListener = gestureListenerField.get(gestureDetector);
            }
            else {
                IntegrationUtils.sendErrorForIntegration(decode('\u23db', 26, 98).intern(), decode('\u0927', 37, 225).intern() + adView.getClass(), decode('\u1b7a', 5, 220).intern(), null);
            }

            if (adGestureListener != null) {
                Field adReportField = IntegrationUtils.getFirstFieldOfType(adGestureListener, AdReport.class);
                adReportField.setAccessible(true);
                AdReport adReport = (AdReport) adReportField.get(adGestureListener);

                Field adResponseField = IntegrationUtils.getFirstFieldOfType(adReport, AdResponse.class);
                adResponseField.setAccessible(true);
                return (AdResponse) adResponseField.get(adReport);
            }

        }
        catch (Exception ex) {
            IntegrationUtils.sendErrorForIntegration(decode('\u23db', 26, 98).intern(), decode('\uab4a', 37, 262).intern() + ex.getLocalizedMessage(), decode('\u1b7a', 5, 220).intern(), ex);
        }

        return null;
    }

    // XOR-decodes a slice of the encoded string table
    private static String decode(char key, int length, int offset) {
        // For i = 0 the i * DECODE_KEY term is 0, so the first char is just the table char XOR
        // key, and with key '\0' it is left unchanged; offset + length must stay within the table.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (ENCODED_CHARS[offset + i] ^ i * DECODE_KEY ^ key);
        }
        return new String(chars);
    }

    static JSONObject buildClickData(AdResponse response, JSONObject existingData) {
        // Any of these four fields already present means the data is used as it stands, through
        // extractKnownFields.
        if (existingData.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL) || existingData.has(LocalEventConsts.EVENT_KEY_FINAL_URL)) {
            return extractKnownFields(existingData);
        }
        if (existingData.has(LocalEventConsts.EVENT_KEY_SOURCE_URL) || existingData.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {
            return extractKnownFields(existingData);
        }
        // Tries the URL stored in the event data first and then the response's click tracking URL,
        // both passing through extractEncodedUrl.
        String url = extractEncodedUrl(existingData.optString(decode('\udf13', 8, 156).intern()));

        if (url == null) {
            url = extractEncodedUrl(response.getClickTrackingUrl());
        }

        if (url != null) {
            return createDomainAdvertiserData(url, response.getClickTrackingUrl());
        }
        else if (existingData.has(LocalEventConsts.EVENT_KEY_SOURCE_URL)) {
            try {
                JSONObject result = new JSONObject();
                result.put(LocalEventConsts.EVENT_KEY_SOURCE_URL, existingData.optString(LocalEventConsts.EVENT_KEY_SOURCE_URL));
                return result;
            }
            catch (Exception ignored) {
            }
        }
        // Returned when neither an existing field nor an encoded URL yields anything.
        return null;
    }

    /**
     * Builds the parameter object for setupViewListeners: the MoPubView class name, a boolean
     * flag, an empty string, the bridge's web-view script and other decoded keys and values. On a
     * JSONException the error is logged and the partly filled object is still returned.
     */
    private JSONObject buildViewParams() {
        JSONObject viewParams = new JSONObject();
        try {
            viewParams.put(decode('\0', 15, 12).intern(), MoPubView.class.getName());
            viewParams.put(decode('\0', 13, 27).intern(), decode('\0', 9, 40).intern());
            viewParams.put(decode('\u4615', 14, 49).intern(), decode('\0', 11, 1).intern());
            viewParams.put(decode('\0', 16, 63).intern(), true);
            viewParams.put(decode('\0', 9, 79).intern(), "");
            viewParams.put(decode('\0', 10, 88).intern(), getBridge().getWebViewJs());
        }
        catch (JSONException e) {
            LogUtils.LogError(decode('\u23db', 26, 98).intern(), decode('\ud47f', 29, 124).intern() + e + decode('\u9840', 3, 153).intern() + e.getLocalizedMessage());
        }

        return viewParams;
    }

    @Override
    final void prepare() {
        IntegrationUtils.setupViewListeners(buildViewParams());
    }

    /**
     * Takes two reflection steps: a field on MraidWebView, found with MraidBridge's class name as
     * the prefix, yields a container, and the first MraidBridge-typed field of that container
     * yields the bridge. Any exception is reported and gives null.
     */
    private static MraidBridge getMraidBridge(WebView adView) {
        MraidBridge bridge = null;
        try {
            Field bridgeField = IntegrationUtils.getFirstFieldWithPrefix(MraidBridge.MraidWebView.class, MraidBridge.class.getName());
            bridgeField.setAccessible(true);
            Object container = bridgeField.get(adView);

            bridgeField = IntegrationUtils.getFirstFieldOfType(container, MraidBridge.class);
            bridgeField.setAccessible(true);
            bridge = (MraidBridge) bridgeField.get(container);
        }
        catch (Exception ex) {
            IntegrationUtils.sendErrorForIntegration(decode('\u23db', 26, 98).intern(), decode('\0', 40, 299).intern() + ex.getLocalizedMessage(), decode('\u1b7a', 5, 220).intern(), ex);
            return null;
        }
        return bridge;
    }

}
