package com.galtalin.base.ads.internal.common.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The one class that opens the SDK's connections. The system property galtalin.server (a base
 * URL such as http://127.0.0.1:8080) sends every request, trackers included, to that server;
 * without it the hosts in the URLs stay.
 */
public class HttpConnector {
    public static final String SERVER_PROPERTY = "galtalin.server";
    static final String DEFAULT_SERVER = "https://ads.galtalin.example";
    static final int TIMEOUT_MILLIS = 10000;

    /** The SDK server's URL for a path such as "/init". */
    public static String serverUrl(String path) {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + path;
    }

    /** The URL with its scheme and host replaced by the set server's, or as given without the setting. */
    static String route(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || url.startsWith(server)) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    public HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(route(url)).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    /** The body of a finished request, or "" when it has none. */
    public static String readBody(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            return "";
        }
        try (InputStream body = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = body.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
