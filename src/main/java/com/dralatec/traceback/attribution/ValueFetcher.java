/*
 * Builds a request key and URL from key, name and game. It registers a listener that will fetch
 * the value from the server, and returns whatever the store already holds under that key. A caller
 * gets a stored value, or null, right away, and the fetched one later through
 * OnValueReceivedListener. The two flags are shared with ValueFetchListener, which sets them on
 * the first server message.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

public final class ValueFetcher {

    private static final char[] keyTable = {

    };
    private static final boolean reverseFlag = true;
    private static final boolean flipFlag = true;
    private static final int keyShift = 19;
    private static final int paritySeed = 1;
    static final String signingKey = decrypt("").intern();
    /**
     * Written by ValueFetchListener; it stays false until a server message enables requests.
     */
    boolean requestsEnabled = false;
    boolean valueCached = false;

    /**
     * Returns null without registering anything when key or game is null or empty; name is not
     * checked.
     */
    public final String fetchValue(String key, String name, String game, final OnValueReceivedListener listener) {
        String value = null;
        if (!TextUtils.isEmpty(key) && (!TextUtils.isEmpty(game))) {
            final String cacheKey = decrypt("").intern() + key + decrypt("").intern() + name + decrypt("").intern() + game + decrypt("").intern();
            final String url = LogMessageBuilder.getInstance().suffix + decrypt("").intern() + cacheKey;

            // The sanitized form serves as both the listener's key and the store lookup key, while
            // the URL keeps the unsanitized one.
            final String sanitizedCacheKey = cacheKey.replace(decrypt("").intern(), decrypt("").intern());

            ActivityHolder.getInstance().addListener(new ValueFetchListener(this, url, sanitizedCacheKey, listener));
            // Looks up the store under the sanitized key; the listener registered above is how a
            // newly fetched value arrives.
            value = ActivityHolder.getInstance().valueStore.getValue(sanitizedCacheKey);

        }
        return value;
    }

    public static String decrypt(String s) {
        try {
            byte[] data;
            switch ((ValueFetcher.paritySeed + 103) % 2 != 0 ? 45 : 62) {
                case 45:
                    data = s.getBytes("");
                    break;

                default:
                    data = s.getBytes("");
                    break;
            }
            // Since flipFlag is true, the switch below takes its default branch. Bytes are read in
            // reverse, each is offset by 127 to index keyTable, and keyShift is subtracted.
            // Example: a last input byte of 0 becomes the first output char, table[127] minus 19.
            byte[] current = data;
            char[] table = keyTable;
            int shift = keyShift;
            switch (!(ValueFetcher.flipFlag) ? 1 : 0) {
                case 1:
                    switch (ValueFetcher.reverseFlag ? 56 : 77) {
                        default:
                            if ((ValueFetcher.paritySeed + 123) % 2 != 0) {

                            }
                            // noinspection ConstantConditions
                            char[] chars2 = new char[(current = null).length];
                            for (int l = 0; l < chars2.length; l++) {
                                char c = table[current[current.length - 1 - l] - 127];
                                chars2[l] = (char) (c - shift);
                            }
                            return new String(chars2);
                        case 77:
                            // noinspection ConstantConditions
                            chars2 = new char[(current = null).length];
                            for (int l = 0; l < chars2.length; l++) {
                                char c = table[current[current.length - 1 - l] - 127];
                                chars2[l] = (char) (c - shift);
                            }
                            return new String(chars2);
                    }

                default:
                    char[] chars = new char[current.length];
                    for (int i = 0; i < chars.length; i++) {
                        char c = table[current[current.length - 1 - i] + 127];
                        chars[i] = (char) (c - shift);
                    }
                    return new String(chars);
            }
        } catch (Throwable thrown) {
            // Exceptions such as those from getBytes leave unchecked through sneakyThrow. The
            // throw here is never reached, because sneakyThrow itself throws.
            throw ValueFetcher.<RuntimeException>sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as UnsupportedEncodingException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
