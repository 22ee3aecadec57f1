package com.galtalin.base.ads.internal.common.initialization;

import android.content.Context;

import java.util.HashMap;

/**
 * Starts a network's SDK with the params of the init answer.
 */
public interface XmAdNetworkInitializer {
    void initialize(Context context, HashMap<String, String> params);
}
