package com.galtalin.base;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.AdServer;

import com.galtalin.base.ads.internal.common.network.HttpConnector;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;

/** Starts the stand-in server for a test and runs the main looper while a test waits. */
public final class SdkTestSupport {
    private SdkTestSupport() {}

    /** Starts the stand-in server with this config and points the SDK at it. */
    public static AdServer startServer(String config) throws Exception {
        AdServer server = new AdServer(new JSONObject(config));
        System.setProperty(HttpConnector.SERVER_PROPERTY, server.url());
        return server;
    }

    /** Runs the main looper until the condition holds; false after timeoutMillis. */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }
}
