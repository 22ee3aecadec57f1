package com.dralatec.traceback.integrations.mopub;

import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.TracebackListener;
import java.nio.ByteBuffer;
import java.util.List;

class MoPubListener implements TracebackListener {

    static int flowSeed = 0;
    static int flowState;
    private static char[] stringTable;
    private static long stringKey;

    public static String INTEGRATION_VERSION;
    public static String MIN_AGENT_VERSION;
    public static String SDK_MIN_SUPPORTED_VERSION;
    public static String SDK_MAX_SUPPORTED_VERSION;

    List<BaseMopubIntegration> items;

    private JsContext jsContext;
    private String sourceName;

    // Loads the encoded string table, then decodes the version constants from it.
    static {
        try {
            flowState = 1;
            char[] cs = new char[12866];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(cs, 0, 12866);
            stringTable = cs;
            stringKey = -2285230866595019412L;
            INTEGRATION_VERSION = decryptString(5, '\u3a1f', 12846).intern();
            MIN_AGENT_VERSION = decryptString(5, '\uaaa1', 12851).intern();
            SDK_MIN_SUPPORTED_VERSION = decryptString(5, '\u79b3', 12856).intern();
            SDK_MAX_SUPPORTED_VERSION = decryptString(5, '\0', 12861).intern();
            int next = flowSeed + 115;
            flowState = next % 128;
            switch (next % 2 == 0 ? 16 : 29) {
                default:
                    break;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
