package com.galtalin.base.ads.internal;

import com.galtalin.base.ads.internal.utils.Logger;

/**
 * Logs the steps of one ad load, under its format.
 */
public final class AdEventLogger {
    private final AdFormat format;

    public AdEventLogger(AdFormat format) {
        this.format = format;
    }

    public void log(String message) {
        Logger.debug(format + " :: " + message);
    }
}
