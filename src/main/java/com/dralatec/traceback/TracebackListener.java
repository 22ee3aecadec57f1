package com.dralatec.traceback;

import android.content.Context;

/**
 * One ad network's integration, created and started by DralatecTraceback.initialize.
 */
public interface TracebackListener {
    String getListenerName();

    String getListenerVersion();

    String getSdkVersion();

    String getMinAgentVersion();

    String getMinSdkVersion();

    String getMaxSdkVersion();

    void initialize(Context context) throws Exception;

    void shutdown();
}
