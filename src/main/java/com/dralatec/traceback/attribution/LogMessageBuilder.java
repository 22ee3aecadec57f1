package com.dralatec.traceback.attribution;

public class LogMessageBuilder {
    private static LogMessageBuilder instance = null;
    public String prefix = decodeString("").intern();
    public String suffix = decodeString("").intern();
    String tag = "";
    String detail = null;
    String separator = decodeString("").intern();
    boolean enabled = true;
    String label = decodeString("").intern();
    String source = decodeString("").intern();
    String format = decodeString("").intern();

    private LogMessageBuilder() {
    }

    public static LogMessageBuilder getInstance() {
        synchronized (LogMessageBuilder.class) {
            if (instance == null) {
                instance = new LogMessageBuilder();
            }
        }
        return instance;
    }

    public final String buildMessage(String message) {
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder withPrefix = stringBuilder.append(this.prefix != null ? this.prefix : "");
        String delimiter = decodeString("").intern();
        if (message == null) {
            message = "";
        }
        return withPrefix.append(delimiter).append(message).toString();
    }

    // Decodes an obfuscated string constant; the first four permuted chars are the key.
    private static String decodeString(String str) {
        char[] permute = CharPermuter.permute(6541462785802245806L, str.toCharArray());
        for (int i = 4; i < permute.length; i++) {
            permute[i] = (char) (permute[i] ^ permute[i % 4] ^ (i - 4) * 6541462785802245806L);
        }
        return new String(permute, 4, permute.length - 4);
    }
}
