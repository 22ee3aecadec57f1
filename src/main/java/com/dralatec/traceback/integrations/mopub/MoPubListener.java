/*
 * Implements the traceback listener for the MoPub SDK: it reports fixed version strings decoded
 * when the class loads, reads the installed SDK version by reflection, and on initialize builds a
 * JavaScript context and a web view script before collecting the integrations that match the ad
 * classes found. Scripts can also arrive later through the two callback classes, which feed the
 * same synchronized setters, so empty values never replace a stored script. activateIntegrations
 * must run after initialize, because only initialize creates the list it walks. Most methods also
 * advance two shared static counters.
 */
package com.dralatec.traceback.integrations.mopub;

import android.content.Context;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.TracebackListener;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MoPubListener implements TracebackListener {

    /**
     * Shared by all instances and always assigned a value % 128 of a non-negative sum, so each
     * stays between 0 and 127.
     */
    static int flowState = 0;
    static int flowCounter;
    /**
     * table holds the characters decrypt reads from; mask is mixed into every decoded character
     * along with the caller's salt.
     */
    private static char[] table;
    private static long mask;

    public static String INTEGRATION_VERSION;
    public static String MIN_AGENT_VERSION;
    public static String SDK_MIN_SUPPORTED_VERSION;
    public static String SDK_MAX_SUPPORTED_VERSION;

    /**
     * Null until initialize runs; initialize fills it and activateIntegrations reads it.
     */
    List<BaseMopubIntegration> items;

    /**
     * Both are read and written only through synchronized methods, because the callbacks may
     * replace them after initialize returns.
     */
    private JsContext jsContext;
    private String webViewJs;

    // Loads the encoded string table, then decodes the version constants from it.
    static {
        try {
            flowCounter = 1;
            char[] cs = new char[12866];
            // Each char is built from two bytes of the ISO-8859-1 encoded string, big-endian by
            // ByteBuffer default, so 12866 chars need 25732 bytes.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(cs, 0, 12866);
            table = cs;
            mask = -2285230866595019412L;
            // The four constants are 5 chars each at offsets 12846, 12851, 12856 and 12861, so the
            // last one ends at index 12865, the final slot of the 12866-char table.
            INTEGRATION_VERSION = decrypt(5, '\u3a1f', 12846).intern();
            MIN_AGENT_VERSION = decrypt(5, '\uaaa1', 12851).intern();
            SDK_MIN_SUPPORTED_VERSION = decrypt(5, '\u79b3', 12856).intern();
            SDK_MAX_SUPPORTED_VERSION = decrypt(5, '\0', 12861).intern();
            int next = flowState + 115;
            flowCounter = next % 128;
            switch (next % 2 == 0 ? 16 : 29) {
                default:
                    break;
            }
        } catch (Throwable thrown) {
            // Any failure is rethrown unchanged; out of a static initializer it surfaces wrapped
            // in ExceptionInInitializerError, and the class cannot be used.
            throw sneakyThrow(thrown);
        }
    }

    static void activateIntegrations(MoPubListener listener) throws UnsupportedEncodingException {
        int counter = flowState + 109;
        flowCounter = counter % 128;
        // Calls prepare in the order initialize added the items, starting with the browser
        // tracker; an exception from one stops the rest.
        Iterator<BaseMopubIntegration> iterator = listener.items.iterator();
        while (iterator.hasNext()) {
            iterator.next().prepare();
        }
        int step = flowState + 111;
        flowCounter = step % 128;
    }

    final synchronized void setWebViewJs(String webViewJs) {
        int counter = flowState + 83;
        flowCounter = counter % 128;
        // TextUtils.isEmpty is true for both null and "", so neither clears a script already
        // stored.
        if (!TextUtils.isEmpty(webViewJs)) {
            this.webViewJs = webViewJs;
            int inner = flowState + 37;
            flowCounter = inner % 128;
        }
        int step = flowState + 9;
        flowCounter = step % 128;
    }

    final synchronized JsContext getJsContext() {
        int counter = flowCounter + 43;
        flowState = counter % 128;
        JsContext context = this.jsContext;
        int step = flowCounter + 1;
        flowState = step % 128;
        return context;
    }

    final synchronized String getWebViewJs() {
        int counter = flowState + 107;
        flowCounter = counter % 128;
        String source = this.webViewJs;
        int step = flowState + 113;
        flowCounter = step % 128;
        return source;
    }

    /**
     * Like setWebViewJs, an empty script leaves the current context in place.
     */
    private synchronized void initJsContext(String javascript) {
        int counter = flowState + 61;
        flowCounter = counter % 128;
        if (!TextUtils.isEmpty(javascript)) {
            // Replaces the context outright; the previous one is dropped, not merged.
            jsContext = IntegrationUtils.createJsContext(javascript);
        }
        int step = flowCounter + 65;
        flowState = step % 128;
    }

    @Override
    public String getMinAgentVersion() {
        int counter = flowCounter + 125;
        flowState = counter % 128;
        String version = MoPubListener.MIN_AGENT_VERSION;
        int step = flowCounter + 35;
        flowState = step % 128;
        return version;
    }

    @Override
    public String getMinSdkVersion() {
        int counter = flowCounter + 53;
        flowState = counter % 128;
        String version = MoPubListener.SDK_MIN_SUPPORTED_VERSION;
        int step = flowState + 61;
        flowCounter = step % 128;
        return version;
    }

    @Override
    public String getListenerName() {
        int counter = flowCounter + 21;
        flowState = counter % 128;
        // Decodes the first 5 chars of the table on each call; intern makes repeated calls return
        // the same String instance.
        String name = decrypt(5, '\0', 0).intern();
        int step = flowCounter + 61;
        flowState = step % 128;
        return name;
    }

    @Override
    public String getSdkVersion() {
        int counter = flowState + 33;
        flowCounter = counter % 128;
        String version;
        try {
            // Looks up a static String field of MoPub named by 11 chars decoded at offset 5,
            // reading it with a null target as for a static field.
            version = (String) MoPub.class.getDeclaredField(decrypt(11, '\ua02f', 5).intern()).get(null);
        } catch (Exception e) {
            try {
                return (String) IntegrationUtils.getFirstFieldOfType(MoPub.class, String.class, 25, 0).get(null);
            } catch (IllegalAccessException e1) {
                return null;
            }
        }
        int step = flowState + 105;
        flowCounter = step % 128;
        return version;
    }

    @Override
    public String getMaxSdkVersion() {
        int counter = flowState + 101;
        flowCounter = counter % 128;
        String version = MoPubListener.SDK_MAX_SUPPORTED_VERSION;
        int step = flowCounter + 33;
        flowState = step % 128;
        return version;
    }

    @Override
    public String getListenerVersion() {
        int counter = flowCounter + 71;
        flowState = counter % 128;
        String version = MoPubListener.INTEGRATION_VERSION;
        int step = flowState + 123;
        flowCounter = step % 128;
        return version;
    }

    @Override
    public void initialize(Context context) throws UnsupportedEncodingException {
        // Seeds the context from a 4092-char script at offset 16; the next call replaces it only
        // if getUtilsJs yields a non-empty script, otherwise UtilsJsCallback may supply one later.
        initJsContext(decrypt(4092, '\0', 16).intern());
        // The decoded arguments, 14 chars at offset 4108 and 3 at 4122, are reused for
        // getWebViewJs below.
        initJsContext(IntegrationUtils.getUtilsJs(decrypt(14, '\0', 4108).intern(), decrypt(3, '\0', 4122).intern(), new UtilsJsCallback(this)));

        // The default web view script is 8721 chars at offset 4125, ending at 12846, exactly where
        // the version constants start.
        setWebViewJs(decrypt(8721, '\0', 4125).intern());
        setWebViewJs(IntegrationUtils.getWebViewJs(decrypt(14, '\0', 4108).intern(), decrypt(3, '\0', 4122).intern(), new WebViewJsCallback(this)));

        // A new list on each call, so calling initialize again discards the earlier integrations.
        items = new ArrayList<>();

        MoPubClassLocator locator = MoPubClassLocator.createLocator();

        // Only the browser tracker is added unconditionally; the verified classes add up to five
        // more, giving one to six items.
        items.add(new MoPubBrowserTracker(this));

        if (locator.verifyInterstitialClass()) {
            items.add(new MopubIntegration(this));
        }

        if (locator.verifyRewardedVideoClass()) {
            items.add(new InterstitialModule(this));
            int step = flowCounter + 83;
            flowState = step % 128;
        }

        if (locator.verifyBannerWebViewClass()) {
            items.add(new MoPubBannerIntegration(this));
        }

        // A verified native ad class adds two integrations at once.
        if (locator.verifyNativeAdClass()) {
            items.add(new RewardedModule(this));
            items.add(new BannerModule(this));
            int step = flowState + 45;
            flowCounter = step % 128;
        }
    }

    @Override
    public void shutdown() {
        // Only advances the counter; the item list, context and script are left in place.
        int counter = flowCounter + 41;
        flowState = counter % 128;
    }

    // Decodes a string of the given length from the character table, starting at tableOffset
    private static String decrypt(int length, char salt, int tableOffset) {
        int counter = flowState + 99;
        flowCounter = counter % 128;
        char[] ret = new char[length];
        int index = counter % 2 == 0 ? 1 : 0;

        while (index < length) {
            int step = flowCounter + 75;
            flowState = step % 128;
            // Each output char is table[tableOffset + index] XOR (index * mask) XOR salt, cut to
            // its low 16 bits by the cast; with salt 0 only the table and mask contribute.
            ret[index] = (char) (table[tableOffset + index] ^ index * mask ^ salt);
            index++;
        }

        return new String(ret);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable escape without a throws clause at the call
        // site; the RuntimeException return type is never produced and only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }

    /** Takes the utils script from IntegrationUtils.getUtilsJs when it arrives later. */
    static final class UtilsJsCallback implements OnValueReceivedListener {
        private final MoPubListener listener;

        UtilsJsCallback(MoPubListener listener) {
            this.listener = listener;
        }

        @Override
        public void onValueReceived(String key, String value) {
            // The key is ignored; an empty or null value leaves the context from initialize in
            // place.
            listener.initJsContext(value);
        }
    }

    /** Takes the web view script from IntegrationUtils.getWebViewJs when it arrives later. */
    static final class WebViewJsCallback implements OnValueReceivedListener {
        private final MoPubListener listener;

        WebViewJsCallback(MoPubListener listener) {
            this.listener = listener;
        }

        @Override
        public void onValueReceived(String key, String value) {
            // The key is ignored; an empty or null value keeps the script already stored.
            listener.setWebViewJs(value);
        }
    }
}
