package com.dralatec.traceback.integrations.facebookan;

import android.webkit.WebView;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONException;
import org.json.JSONObject;

final class ClickRunnable extends SafeRunnable {
    // substitution table and its row width used by decode
    private static char[] table = {};
    private static char gridWidth = '\u0006';

    private FacebookAdIntegration.ListenerWrapper wrapper;
    private FacebookAdIntegration integration;

    ClickRunnable(FacebookAdIntegration adIntegration, FacebookAdIntegration.ListenerWrapper adWrapper) {
        integration = adIntegration;
        wrapper = adWrapper;
    }

    // decodes a string by character pairs through the substitution table
    private static String decode(byte shift, int length, String encoded) {
        char[] input = encoded.toCharArray();
        char[] output = new char[length];
        // an odd trailing character is only shifted
        if (length % 2 != 0) {
            length--;
            output[length] = (char) (input[length] - shift);
        }
        if (length > 1) {
            for (int index = 0; index < length; index += 2) {
                char first = input[index];
                char second = input[index + 1];
                if (first == second) {
                    output[index] = (char) (first - shift);
                    output[index + 1] = (char) (second - shift);
                } else {
                    int firstRow = IntMath.divide(first, gridWidth);
                    int firstColumn = IntMath.remainder(first, gridWidth);
                    int secondRow = IntMath.divide(second, gridWidth);
                    int secondColumn = IntMath.remainder(second, gridWidth);
                    if (firstColumn == secondColumn) {
                        int newFirstRow = IntMath.wrapDecrement(firstRow, gridWidth);
                        int newSecondRow = IntMath.wrapDecrement(secondRow, gridWidth);
                        output[index] = table[IntMath.multiplyAdd(newFirstRow, firstColumn, gridWidth)];
                        output[index + 1] = table[IntMath.multiplyAdd(newSecondRow, secondColumn, gridWidth)];
                    } else if (firstRow == secondRow) {
                        int newFirstColumn = IntMath.wrapDecrement(firstColumn, gridWidth);
                        int newSecondColumn = IntMath.wrapDecrement(secondColumn, gridWidth);
                        output[index] = table[IntMath.multiplyAdd(firstRow, newFirstColumn, gridWidth)];
                        output[index + 1] = table[IntMath.multiplyAdd(secondRow, newSecondColumn, gridWidth)];
                    } else {
                        output[index] = table[IntMath.multiplyAdd(firstRow, secondColumn, gridWidth)];
                        output[index + 1] = table[IntMath.multiplyAdd(secondRow, firstColumn, gridWidth)];
                    }
                }
            }
        }
        return new String(output);
    }

    @Override
    public final void safeRun() {
        try {
            WebView adWebView = wrapper.viewRef.get();
            if (adWebView == null) return;

            String adViewHashCode = Integer.toHexString(adWebView.hashCode());

            if (integration.clickedHashes.contains(adViewHashCode)) {
                // was already marked clicked by webview
                return;
            }

            String clickUrl = integration.clickUrls.get(adViewHashCode);
            if (FacebookAdIntegration.isFacebookRedirect(clickUrl)) {
                // invalid url, facebook redirecting already
                integration.clickUrls.remove(adViewHashCode);
                return;
            }

            // post click event with click info
            JSONObject clickInfo = IntegrationUtils.copyJSONObject(integration.adInfos.get(adViewHashCode));
            try {
                clickInfo.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, decode((byte) 96, 2, "").intern());
                clickInfo.put(LocalEventConsts.EVENT_KEY_CLICK_URL, integration.clickUrls.get(adViewHashCode));
            } catch (JSONException e) {
                // post the click even without the extra info
            }

            if (integration.pendingEvents.get(clickInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
                IntegrationUtils.copyJSONEntries(clickInfo,
                        integration.pendingEvents.get(clickInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
            }

            // post click event
            LocalEventManager.post(
                    LocalEventConsts.EVENT_AD_CLICKED,
                    integration.addAdInfo(clickInfo, Advertising.AdType.BANNER, integration.resolvePlacement(adWebView)));
        } catch (Exception ex) {
            IntegrationUtils.sendErrorForIntegration(
                    decode((byte) 112, 29, "").intern(),
                    decode((byte) 65, 37, "").intern() + ex.getLocalizedMessage(),
                    decode((byte) 61, 8, "").intern(),
                    ex);
        }
    }
}
