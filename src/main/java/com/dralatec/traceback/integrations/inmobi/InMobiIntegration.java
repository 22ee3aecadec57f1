/*
 * Holds the settings of one InMobi ad integration (account, placement, ad type, extras and a
 * loaded flag) and a script string that adapter objects read back through the getters. initialize
 * sets the script from a decoded constant, then asks IntegrationUtils.getWebViewJs for one and
 * registers a callback. Each value that callback receives replaces the script and makes every
 * registered adapter execute. Script reads and writes are synchronized, and empty values are
 * ignored so an earlier script survives. The name and version strings reported to the host come
 * from the static decrypt helper, while the SDK version comes from InMobiSdk.
 */
package com.dralatec.traceback.integrations.inmobi;

import android.content.Context;
import android.text.TextUtils;

import com.inmobi.sdk.InMobiSdk;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.TracebackListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*package private*/ class InMobiIntegration implements TracebackListener {

    /**
     * Adapters told to execute whenever a new script value arrives; it is null until initialize
     * builds it.
     */
    List<InMobiAdapterBase> listeners;
    String accountId;
    String placementId;
    Advertising.AdType adType;
    /**
     * Unlike the script, this flag is read and written without synchronization.
     */
    boolean loaded;
    private JSONObject extras;
    private String webViewScript;

    /**
     * Returns early on null or empty input, so a later empty value never clears a script that is
     * already set.
     */
    private synchronized void setWebViewScript(String webViewScript) {
        if (TextUtils.isEmpty(webViewScript)) {
            return;
        }
        this.webViewScript = webViewScript;
    }

    /**
     * Synchronized with the setter so a reader on another thread sees the latest script that was
     * stored.
     */
    final synchronized String getWebViewScript() {
        return this.webViewScript;
    }

    final void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    final String getPlacementId() {
        return this.placementId;
    }

    final Advertising.AdType getAdType() {
        return this.adType;
    }

    final JSONObject getExtras() {
        return this.extras;
    }

    final String getAccountId() {
        return this.accountId;
    }

    @Override
    public String getListenerName() {
        return decrypt(127, "").intern();
    }

    @Override
    public String getListenerVersion() {
        return decrypt(127, "").intern();
    }

    @Override
    public String getMaxSdkVersion() {
        return decrypt(127, "").intern();
    }

    @Override
    public String getMinAgentVersion() {
        return decrypt(127, "").intern();
    }

    @Override
    public String getMinSdkVersion() {
        return decrypt(127, "").intern();
    }

    @Override
    public String getSdkVersion() {
        // The only reported value taken from the ad SDK itself rather than from decrypt.
        return InMobiSdk.getVersion();
    }

    @Override
    public void initialize(Context context) {
        // Gives the script a starting value before the request below; the setter ignores it if it
        // comes back empty.
        this.setWebViewScript(decrypt(127, "").intern());
        // The value returned by getWebViewJs is stored at once, and the listener may later deliver
        // a filtered value that overwrites it and triggers execute on each adapter.
        this.setWebViewScript(IntegrationUtils.getWebViewJs(decrypt(127, "").intern(), decrypt(127, "").intern(), new OnValueReceivedListener() {
            @Override
            public void onValueReceived(String key, String filteredValue) {
                InMobiIntegration.this.setWebViewScript(filteredValue);
                for (InMobiAdapterBase listener : InMobiIntegration.this.listeners) {
                    listener.execute();
                }
            }
        }));

        // The callback reads this field when it runs, not when it is registered, so it walks the
        // list built here.
        listeners = new ArrayList<InMobiAdapterBase>();
        // Each adapter receives this instance and reads the placement, ad type, extras and script
        // through it.
        listeners.add(new AdLoadHook(this));
        listeners.add(new InMobiBannerTracker(this));
    }

    @Override
    public void shutdown() {

    }
    /**
     * Rewritten on each character step inside decrypt; in the branch that runs, the decoded text
     * does not depend on them.
     */
    static int lastSeed = 0;
    static int nextSeed = 1;

    private static char[] cipherTable = new char[]{};
    private static int cipherOffset = 120;
    private static boolean useAltCipher = true;
    private static boolean useDefaultCipher = true;

    /**
     * Because useAltCipher is true, only the first case runs: message bytes are read last to
     * first, each indexes cipherTable after adding offset, and cipherOffset is subtracted from the
     * table entry.
     */
    private static String decrypt(int offset, String message) {
        lastSeed = (nextSeed + 51) % 128; if (lastSeed % 2 != 0) { ; }
        final byte[] messageBytes;
        try {
            messageBytes = message.getBytes("");
        } catch (UnsupportedEncodingException e) {
            throw rethrow(e);
        }
        char[] ctable = InMobiIntegration.cipherTable;
        int coffset = InMobiIntegration.cipherOffset;
        switch (InMobiIntegration.useAltCipher ? 0 : 1) {
            case 0: {
                final int len = messageBytes.length;
                // The result has one char per message byte, so its length equals the byte count.
                final char decryptedMessageChars[] = new char[len];
                for (int i = 0; i < len; ++i) {
                    lastSeed = (nextSeed + 43) % 128; if (lastSeed % 2 != 0) { ; }
                    // Reversal happens here: output position i takes byte len - 1 - i, so a
                    // three-byte input fills position 0 from byte 2.
                    decryptedMessageChars[i] = (char) (ctable[(int) messageBytes[len - 1 - i] + offset] - coffset);
                    nextSeed = (lastSeed + 103) % 128; if (nextSeed % 2 == 0) { ; }
                }
                return new String(decryptedMessageChars);
            }

            default:
                switch (InMobiIntegration.useDefaultCipher ? 22 : 69) {
                    case 22: {
                        final int rlen = ((Object[]) null).length;
                        final char rdecryptedMessageChars[] = new char[rlen];
                        int i = 0;
                        while (i < rlen) {
                            lastSeed = (nextSeed + 103) % 128;
                            switch (lastSeed % 2 != 0 ? 76 : 45) {
                                case 45:
                                    rdecryptedMessageChars[i] = (char) (ctable[((char[]) null)[rlen - 1 - i] - offset] - coffset);
                                    i++;
                                    continue;
                                default:
                                    rdecryptedMessageChars[i] = (char) (ctable[((char[]) null)[(rlen << 0) - i] / offset] / coffset);
                                    i += 95;
                                    continue;
                            }
                        }
                        return new String(rdecryptedMessageChars);
                    }
                    default: {
                        final int dlen = ((Object[]) null).length;
                        final char ddecryptedMessageChars[] = new char[dlen];
                        for (int i = 0; i < dlen; ++i) {
                            lastSeed = (nextSeed + 53) % 128; if (lastSeed % 2 != 0) { ; }
                            ddecryptedMessageChars[i] = (char) (ctable[((int[]) null)[dlen - 1 - i] - offset] - coffset);
                        }
                        return new String(ddecryptedMessageChars);
                    }
                }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original exception is thrown unchanged;
        // the RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

}
