package com.galtalin.base.ads.internal.utils;

/**
 * Holds the tag that the traceback start logs under.
 */
public final class LogHelper {
    public String tag = Logger.TAG;
}
