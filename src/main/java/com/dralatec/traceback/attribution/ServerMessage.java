package com.dralatec.traceback.attribution;

import org.json.JSONObject;

/**
 * A config message from the tracking server, handed to the Listeners of ActivityHolder.
 */
public final class ServerMessage {
    private static final char[] TABLE = {};

    public JSONObject data;
    public int defaultValue;

    public ServerMessage(JSONObject data, int defaultValue) {
        this.data = data;
        this.defaultValue = defaultValue;
    }

    /** Reads the key names of this class from its table (empty in this build). */
    static String decodeString(int length, char key, int offset) {
        return new String(TABLE, offset, length);
    }
}
