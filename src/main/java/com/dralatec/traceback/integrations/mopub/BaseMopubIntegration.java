package com.dralatec.traceback.integrations.mopub;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsonResultListener;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.integrations.chartboost.ModMath;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseMopubIntegration {
    private static int flowIndex = 0;
    private static int flowToggle = 1;
    private static char[] encodedChars = {};
    private static long decodeKey = -6261499313798468667L;

    private MoPubListener bridge; // Used to call the integration's JS functions
    Map<String, JSONObject> eventCache = new HashMap<String, JSONObject>();

    BaseMopubIntegration(MoPubListener bridge) {
        this.bridge = bridge;
    }

    abstract void prepare() throws
            UnsupportedEncodingException;

    final MoPubListener getBridge() {
        int step = flowIndex + 51;
        flowToggle = step % 128;
        MoPubListener currentBridge = this.bridge;
        int next = flowIndex + 93;
        flowToggle = next % 128;
        return currentBridge;
    }

    static String extractEncodedUrl(String s) {
        String url;
        try {
            if (!s.contains(decodeString('\u7445', 379, 7).intern())) {
                int step = flowToggle + 29;
                flowIndex = step % 128;
                return null;
            }
            url = s.substring(s.indexOf(decodeString('\u7445', 379, 7).intern()) + 8);
            if (url.contains(decodeString('\0', 386, 1).intern())) {
                int step = flowToggle + 41;
                flowIndex = step % 128;
                url = url.substring(0, url.indexOf(decodeString('\0', 386, 1).intern()));
            }
            return URLDecoder.decode(url, decodeString('\ua832', 387, 5).intern());
        } catch (Exception ex) {
            return null;
        }
    }

    static JSONObject createImpressionJson(AdResponse adResponse) {
        JSONObject json = new JSONObject();
        try {
            json.put(decodeString('\0', 235, 8).intern(), adResponse.getImpressionTrackingUrl());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\0', 63, 22).intern(), decodeString('\u8182', 243, 48).intern() + e.getLocalizedMessage());
        }
        int step = flowToggle + 117;
        flowIndex = step % 128;
        return json;
    }

    static JSONObject createDomainAdvertiserData(String url, String destinationUrl) {
        int step = flowIndex + 123;
        flowToggle = step % 128;
        JSONObject json = null;
        String advertiserId;
        if (step % 2 != 0) {
            advertiserId = IntegrationUtils.getQueryParameter(url, decodeString('\0', 392, 9).intern());
        } else {
            advertiserId = IntegrationUtils.getQueryParameter(url, decodeString('\0', 1542, 127).intern());
        }
        if (advertiserId != null) {
            json = new JSONObject();
            try {
                json.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, advertiserId);
                json.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE,
                        Advertising.AdvertiserIdType.DOMAIN.getValue());
                json.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, destinationUrl);
            } catch (JSONException ex) { }
        }
        int next = flowToggle + 31;
        flowIndex = next % 128;
        if (next % 2 != 0) {
            // Dereferences null when the counter is odd
            ((BaseMopubIntegration) null).superHashCode();
        }
        return json;
    }

    final JSONObject buildEvent(String eventName, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put(decodeString('\0', 0, 14).intern(), eventName);
            json.put(decodeString('\0', 14, 14).intern(), data);
            json.put(decodeString('\0', 28, 16).intern(), true);
            json.put(decodeString('\0', 44, 9).intern(), "");
            json.put(decodeString('\0', 53, 10).intern(), bridge.getWebViewJs());
            int step = flowToggle + 43;
            flowIndex = step % 128;
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\0', 63, 22).intern(), decodeString('\0', 85, 29).intern() + e + decodeString('\0', 114, 3).intern()
                    + e.getLocalizedMessage());
        }
        int next = flowToggle + 61;
        flowIndex = next % 128;
        return json;
    }

    final JSONObject buildFlaggedEvent(String eventName, String adId) {
        int step = flowIndex + 93;
        flowToggle = step % 128;
        JSONObject json = buildEvent(eventName, adId);
        try {
            json.put(decodeString('\ua175', 117, 17).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\0', 63, 22).intern(), decodeString('\0', 85, 29).intern() + e + decodeString('\0', 114, 3).intern()
                    + e.getLocalizedMessage());
            return json;
        }
        int next = flowIndex + 117;
        flowToggle = next % 128;
        return json;
    }

    static JSONObject extractKnownFields(JSONObject extras) {
        JSONObject json = new JSONObject();
        try {
            json.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, extras.optString(LocalEventConsts.EVENT_KEY_DESTINATION_URL, null));
        } catch (JSONException ex) { }
        try {
            json.put(LocalEventConsts.EVENT_KEY_FINAL_URL, extras.optString(LocalEventConsts.EVENT_KEY_FINAL_URL, null));
        } catch (JSONException ex) { }
        try {
            json.put(LocalEventConsts.EVENT_KEY_SOURCE_URL, extras.optString(LocalEventConsts.EVENT_KEY_SOURCE_URL, null));
        } catch (JSONException ex) { }
        try {
            json.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, extras.optString(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, null));
        } catch (JSONException ex) { }
        try {
            json.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, extras.optString(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, null));
            int step = flowIndex + 59;
            flowToggle = step % 128;
        } catch (JSONException ex) { }
        try {
            json.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE, extras.optString(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE, null));
        } catch (JSONException ex) { }
        extras.remove(LocalEventConsts.EVENT_KEY_DESTINATION_URL);
        extras.remove(LocalEventConsts.EVENT_KEY_FINAL_URL);
        extras.remove(LocalEventConsts.EVENT_KEY_SOURCE_URL);
        extras.remove(LocalEventConsts.EVENT_KEY_ADVERTISER_ID);
        extras.remove(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE);
        extras.remove(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE);
        int step = flowToggle + 73;
        flowIndex = step % 128;
        return json;
    }

    final JSONObject fillEventData(JSONObject eventData, Advertising.AdType adType, String adNetworkName, JSONObject extras) {
        if (extras != null) {
            IntegrationUtils.copyJSONEntries(eventData, extras);
        }
        if ((eventData.has(LocalEventConsts.EVENT_KEY_CLICK_URL))) {
            try {
                eventData.put(LocalEventConsts.EVENT_KEY_AD_PACKAGE, IntegrationUtils.extractPackageNameFromString(eventData.optString(LocalEventConsts.EVENT_KEY_CLICK_URL)));
            } catch (JSONException e) {
                LogUtils.LogError(decodeString('\0', 63, 22).intern(),
                        decodeString('\u6066', 134, 35).intern() + e.getLocalizedMessage());
            }
        }
        try {
            eventData.put(decodeString('\u8757', 169, 6).intern(), adNetworkName);
            eventData.put(LocalEventConsts.EVENT_KEY_AD_TYPE, (adType == null) ? null : adType.getValue());
            eventData.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decodeString('\0', 175, 5).intern());
            eventData.put(LocalEventConsts.EVENT_KEY_IV, MoPubListener.INTEGRATION_VERSION);
            eventData.put(LocalEventConsts.EVENT_KEY_SIV, bridge.getSdkVersion());
            String networkType = eventData.optString(decodeString('\0', 180, 9).intern());
            if (networkType.equals(decodeString('\0', 189, 11).intern())) {
                return eventData;
            }
            int step = flowToggle + 21;
            flowIndex = step % 128;
            if (step % 2 == 0) {
                if (networkType.equals(decodeString('\0', 200, 4).intern())) {
                    return eventData;
                }
            } else if (networkType.equals(decodeString('\0', 15037, 3).intern())) {
                return eventData;
            }
            if ((networkType.endsWith(decodeString('\u32f6', 204, 4).intern()))) {
                int next = flowToggle + 1;
                flowIndex = next % 128;
                networkType = networkType.substring(0, networkType.lastIndexOf(decodeString('\u32f6', 204, 4).intern()));
            }
            eventData.put(LocalEventConsts.EVENT_KEY_INTEGRATION, networkType);
            eventData.put(LocalEventConsts.EVENT_KEY_PLGN, decodeString('\0', 175, 5).intern());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\0', 63, 22).intern(),
                    decodeString('\u7016', 208, 27).intern() + e.getLocalizedMessage());
        }
        return eventData;
    }

    final void dispatchAdResponse(AdResponse adResponse, final JsonResultListener jsonResultListener) {
        final JSONObject json = new JSONObject();
        try {
            String networkType = adResponse.getNetworkType();
            json.put(decodeString('\0', 180, 9).intern(), networkType);
            json.put(decodeString('\0', 291, 15).intern(), adResponse.getDspCreativeId());
            json.put(decodeString('\0', 306, 8).intern(), adResponse.getAdType());
            if (!decodeString('\0', 189, 11).intern().equals(networkType)) {
                int step = flowIndex + 109;
                flowToggle = step % 128;
                final String functionName = decodeString('\u58f0', 314, 20).intern();
                if (networkType == null) {
                    networkType = "";
                } else {
                    int next = flowIndex + 3;
                    flowToggle = next % 128;
                }
                String stringBody = adResponse.getStringBody();
                bridge.getJsContext().callFunction(new AdResponseCallback(this, json, functionName, jsonResultListener),
                        functionName, networkType, stringBody);
                return;
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\0', 63, 22).intern(), decodeString('\uf794', 334, 45).intern() + e.getLocalizedMessage());
        }
        jsonResultListener.onResult(json);
    }

    // Decodes a run of the encoded character table
    private static String decodeString(char key, int offset, int length) {
        char[] result = new char[length];
        int step = flowIndex + 69;
        flowToggle = step % 128;
        int index = 0;
        while (index < length) {
            int branch = flowToggle + 51;
            flowIndex = branch % 128;
            if (branch % 2 != 0) {
                result[index] = (char) (int) (encodedChars[offset >> index] / (index + decodeKey) | key);
                index += 41;
            } else {
                result[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ key);
                index++;
            }
        }
        String decoded = new String(result);
        int next = flowToggle + 95;
        flowIndex = next % 128;
        return decoded;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    private static final class AdResponseCallback implements JsCallback {
        private static int flowIndex = 0;
        private static int flowToggle = 1;
        private static char gridKey = '\u0005';
        private static char[] gridChars = {};
        private BaseMopubIntegration integration;
        private JSONObject eventData;
        private String functionName;
        private JsonResultListener listener;

        AdResponseCallback(BaseMopubIntegration integration, JSONObject eventData, String functionName, JsonResultListener listener) {
            this.integration = integration;
            this.eventData = eventData;
            this.functionName = functionName;
            this.listener = listener;
        }

        // Pairwise grid substitution of the encoded text
        private static String decode(int length, byte shift, String encoded) {
            char[] source = encoded.toCharArray();
            char[] chars = gridChars;
            char key = gridKey;
            char[] result = new char[length];
            if (length % 2 != 0) {
                length--;
                result[length] = (char) (source[length] - shift);
            }
            if (length > 1) {
                int step = flowIndex + 67;
                flowToggle = step % 128;
                int index = 0;
                while (index < length) {
                    int branch = flowToggle + 75;
                    flowIndex = branch % 128;
                    char first = source[index];
                    char second;
                    if (branch % 2 != 0) {
                        second = source[index * 0];
                    } else {
                        second = source[index + 1];
                    }
                    if (first == second) {
                        result[index] = (char) (first - shift);
                        result[index + 1] = (char) (second - shift);
                    } else {
                        int firstRow = ModMath.quotient(first, key);
                        int firstColumn = ModMath.remainder(first, key);
                        int secondRow = ModMath.quotient(second, key);
                        int secondColumn = ModMath.remainder(second, key);
                        if (firstColumn == secondColumn) {
                            int sameColumn = flowIndex + 43;
                            flowToggle = sameColumn % 128;
                            int shiftedFirstRow = ModMath.previousIndex(firstRow, key);
                            int shiftedSecondRow = ModMath.previousIndex(secondRow, key);
                            result[index] = chars[ModMath.multiplyAdd(shiftedFirstRow, firstColumn, key)];
                            result[index + 1] = chars[ModMath.multiplyAdd(shiftedSecondRow, secondColumn, key)];
                        } else if (firstRow == secondRow) {
                            int shiftedFirstColumn = ModMath.previousIndex(firstColumn, key);
                            int shiftedSecondColumn = ModMath.previousIndex(secondColumn, key);
                            result[index] = chars[ModMath.multiplyAdd(firstRow, shiftedFirstColumn, key)];
                            result[index + 1] = chars[ModMath.multiplyAdd(secondRow, shiftedSecondColumn, key)];
                        } else {
                            result[index] = chars[ModMath.multiplyAdd(firstRow, secondColumn, key)];
                            result[index + 1] = chars[ModMath.multiplyAdd(secondRow, firstColumn, key)];
                        }
                    }
                    index += 2;
                    int next = flowIndex + 87;
                    flowToggle = next % 128;
                }
            }
            return new String(result);
        }

        @Override
        public final void onError(String errorMessage) {
            int step = flowToggle + 83;
            flowIndex = step % 128;
            IntegrationUtils.sendErrorForIntegration(decode(22, (byte) 106, "").intern(), errorMessage,
                    decode(5, (byte) 44, "").intern(), null);
            listener.onResult(eventData);
            int next = flowIndex + 45;
            flowToggle = next % 128;
        }

        @Override
        public final void onResult(String result) {
            try {
                JSONObject resultJson = new JSONObject(result);
                if (!resultJson.has(decode(5, (byte) 13, "").intern())) {
                    resultJson.remove(LocalEventConsts.EVENT_KEY_EMPTY);
                    IntegrationUtils.copyJSONEntries(eventData, resultJson);
                } else {
                    int step = flowIndex + 97;
                    flowToggle = step % 128;
                    String error = (String) resultJson.remove(decode(5, (byte) 13, "").intern());
                    IntegrationUtils.sendErrorForIntegration(decode(22, (byte) 106, "").intern(), error,
                            decode(5, (byte) 44, "").intern(), null, resultJson);
                    int next = flowIndex + 119;
                    flowToggle = next % 128;
                }
            } catch (Exception e) {
                IntegrationUtils.sendErrorForIntegration(decode(22, (byte) 106, "").intern(),
                        decode(29, (byte) 103, "").intern() + functionName + decode(4, (byte) 33, "").intern()
                                + integration.getBridge().getJsContext().toString(),
                        decode(5, (byte) 44, "").intern(), e);
            }
            listener.onResult(eventData);
        }
    }

}
