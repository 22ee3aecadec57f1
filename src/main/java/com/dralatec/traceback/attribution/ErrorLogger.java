package com.dralatec.traceback.attribution;

import android.text.TextUtils;
import android.util.Log;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

public final class ErrorLogger {

    public static void logMessage(String tag, String message, String location, String details) {
        int lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
        if (!TextUtils.isEmpty(location)) {
            String locationWithLine = location + decodeString("").intern() + lineNumber;
            LogUtils.ExtLogError(decodeString("").intern() + locationWithLine + decodeString("").intern());
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(message);
            stringBuilder.append(details != null ? decodeString("").intern() + details : "");
            LogUtils.LogError(tag, stringBuilder.toString());
            ActivityHolder.getInstance().reportError(tag, message, locationWithLine, details, null);
        }
    }

    public static void logThrowable(String tag, String message, String location, Throwable throwable) {
        logWithLineNumber(tag, message, location, Thread.currentThread().getStackTrace()[4].getLineNumber(), throwable, null, false);
    }

    public static void logThrowableWithJson(String tag, String message, String location, Throwable throwable, JSONObject extra) {
        logWithLineNumber(tag, message, location, Thread.currentThread().getStackTrace()[5].getLineNumber(), throwable, extra, true);
    }

    private static void logWithLineNumber(String tag, String message, String location, int lineNumber, Throwable throwable, JSONObject extra, boolean logLocally) {
        if (logLocally) {
            location = location + decodeString("").intern() + lineNumber;
            LogUtils.ExtLogError(decodeString("").intern() + location + decodeString("").intern());
            LogUtils.LogError(tag, message, throwable);
        }
        ActivityHolder.getInstance().reportError(tag, message, location, Log.getStackTraceString(throwable), extra);
    }

    public static void logWithFlag(String tag, String message, Throwable throwable, boolean logMessageDirectly) {
        int lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
        if (logMessageDirectly) {
            LogUtils.ExtLogError(message);
            if (throwable != null) {
                LogUtils.LogError(tag, decodeString("").intern(), throwable);
            }
        } else {
            LogUtils.ExtLogError(decodeString("").intern() + lineNumber);
            LogUtils.LogError(tag, message, throwable);
        }
        logWithLineNumber(tag, message, decodeString("").intern() + lineNumber, lineNumber, throwable, null, false);
    }

    // Decodes an obfuscated string constant; the first char is the key.
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        char key = chars[0];
        char[] decoded = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            decoded[i - 1] = (char) (chars[i] ^ i * key ^ -1330432602182359045L);
        }
        return new String(decoded);
    }
}
