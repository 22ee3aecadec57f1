package com.galtalin.base.ads.internal.common.initialization;

/**
 * The traceback key of the init answer; empty when tracking is off.
 */
public final class TracebackInfo {
    public String stb;
}
