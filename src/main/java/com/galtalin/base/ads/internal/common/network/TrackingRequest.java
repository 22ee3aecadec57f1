/*
 * Sends each tracker URL through HttpConnector on a shared pool thread and logs either the status
 * or the failure.
 */
package com.galtalin.base.ads.internal.common.network;

import com.galtalin.base.ads.internal.utils.Logger;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fires a tracker URL off the calling thread; the answer is only logged.
 */
public class TrackingRequest {
    /**
     * Shared by every TrackingRequest; a cached pool reuses idle threads and starts new ones when
     * all are busy, so a burst of trackers is not queued behind one thread.
     */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final HttpConnector connector;

    public TrackingRequest(HttpConnector connector) {
        this.connector = connector;
    }

    public void send(final String url) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // getResponseCode is the call that performs the request; the body is never
                    // read.
                    HttpURLConnection connection = connector.open(url);
                    Logger.debug("tracker " + connection.getResponseCode() + " " + url);
                    connection.disconnect();
                } catch (Exception e) {
                    Logger.logException("tracker failed: " + url, e);
                }
            }
        });
    }
}
