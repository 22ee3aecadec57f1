/*
 * Merges the result of a JavaScript bridge call into the owning integration's video data, then
 * lets the waiting setup flow continue by running the stored runnable after both results and
 * errors. A result that has a particular key is treated as a reported error: that entry is removed
 * and sent through IntegrationUtils with the rest of the JSON. Otherwise the result's entries go
 * into videoData, and if no ad unit id is known yet, one is read from videoData. A result that
 * fails to parse is reported in the same way.
 */
package com.dralatec.traceback.integrations.mopub;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.JsCallback;

import org.json.JSONObject;

final class MopubAdCallback implements JsCallback {
    private static final char[] ENCODED_CHARS = {};
    private static final long DECODE_KEY = -3403447357040582823L;
    private MopubAdIntegration integration;
    private Runnable runnable;

    MopubAdCallback(MopubAdIntegration integration, Runnable runnable) {
        this.integration = integration;
        this.runnable = runnable;
    }

    // decodes a string from the encoded character table
    private static String decodeString(char key, int offset, int length) {
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            // Each output char is the table char at offset + index, XORed with index times the key
            // and with the caller's key char; the char cast keeps only the low 16 bits of that
            // long.
            decoded[index] = (char) (ENCODED_CHARS[offset + index] ^ index * DECODE_KEY ^ key);
        }
        return new String(decoded);
    }

    @Override
    public final void onResult(String result) {
        try {
            // save video data
            JSONObject json = new JSONObject(result);
            if (json.has(decodeString('\0', 0, 5).intern())) {
                String error = (String) json.remove(decodeString('\0', 0, 5).intern());
                IntegrationUtils.sendErrorForIntegration(decodeString('\u0ca5', 5, 36).intern(), error,
                        decodeString('\0', 41, 5).intern(), null, json);
            } else {
                IntegrationUtils.copyJSONEntries(integration.videoData, json);
                // An ad unit id already set from the tracker URLs is kept, so this value is used
                // only as a fallback.
                if (integration.adUnitId == null) {
                    if (integration.videoData.has(decodeString('\u8c48', 46, 6).intern())) {
                        integration.adUnitId =
                                integration.videoData.optString(decodeString('\u8c48', 46, 6).intern(), null);
                    }
                }
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString('\u0ca5', 5, 36).intern(),
                    decodeString('\ufa6b', 52, 53).intern() + integration.getBridge().getJsContext().toString(),
                    decodeString('\0', 41, 5).intern(), e);
        }

        // This sits outside the try, so the caller's flow resumes even when the result could not
        // be parsed.
        runnable.run();
    }

    @Override
    public final void onError(String error) {
        IntegrationUtils.sendErrorForIntegration(decodeString('\u0ca5', 5, 36).intern(), error,
                decodeString('\0', 41, 5).intern(), null);
        runnable.run();
    }
}
