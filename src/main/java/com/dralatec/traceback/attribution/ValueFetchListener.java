/*
 * Reacts to a server message in two steps. It first decides once whether value requests are
 * allowed, then starts a ValueRequestTask on the pool when both the message and that decision
 * permit it. The decision is stored on the shared ValueFetcher, so later listeners for the same
 * fetcher reuse it instead of checking again.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.inmobi.TeaDecipher;

import com.dralatec.traceback.OnValueReceivedListener;

final class ValueFetchListener implements Listener {

    final ValueFetcher fetcher;
    private String url;
    private String cacheKey;
    private OnValueReceivedListener listener;

    ValueFetchListener(ValueFetcher fetcher, String url, String cacheKey, OnValueReceivedListener listener) {
        this.fetcher = fetcher;
        this.url = url;
        this.cacheKey = cacheKey;
        this.listener = listener;
    }

    private static char firstKey = '\u61e2';
    private static char thirdKey = '\u557f';
    private static char fourthKey = '\u02a4';
    private static char secondKey = '\u67b9';

    @Override
    public final void handle(ServerMessage msg) {
        synchronized (this) {
            if (!fetcher.valueCached) {
                ActivityHolder holder = ActivityHolder.getInstance();
                // Reads an integer from the message data, falling back to the message's default
                // value when the key is missing.
                long configValue = msg.data.optInt(ServerMessage.decodeString(3, '\0', 70).intern(), msg.defaultValue);
                // Decodes two characters at a time; the first decoded character holds the string length.
                char[] encoded = "".toCharArray();
                char[] decoded = new char[encoded.length];
                char[] pair = new char[2];
                for (int i = 0; i < encoded.length; i += 2) {
                    pair[0] = encoded[i];
                    pair[1] = encoded[i + 1];
                    TeaDecipher.decipherBlock(pair, firstKey, secondKey, thirdKey, fourthKey);
                    decoded[i] = pair[0];
                    decoded[i + 1] = pair[1];
                }
                // Example: a first decoded character of 5 makes the feature name the five
                // characters that follow it.
                int length = decoded[0];
                this.fetcher.requestsEnabled = holder.isFeatureEnabled(configValue, new String(decoded, 1, length).intern());
                // Set after requestsEnabled is written, so the feature check is skipped on later
                // messages once it has completed.
                fetcher.valueCached = true;
            }
        }

        // The message flag defaults to true when absent. Only an explicit false, or a disabled
        // feature, skips the request.
        if (msg.data.optBoolean(ServerMessage.decodeString(3, '\u042a', 67).intern(), true) && this.fetcher.requestsEnabled) {
            ValueRequestTask task = new ValueRequestTask(this);
            RequestUtils.executeOnPool(task, url, cacheKey, listener);
        }

    }
}
