/*
 * Sends blocking HTTP requests through HttpURLConnection and packs the read body, status code and
 * message into an HttpResponse. fetch sends a request without a body, while sendJson adds a
 * timestamp to the JSON, appends a signature from RequestUtils, gzips long payloads and writes
 * them before reading the reply the same way. Each logs any exception thrown inside its try
 * through LogUtils and returns null, which getBody turns into a null body. Literal strings are
 * rebuilt at runtime by decodeString from the shared stringTable.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A minimal Http client.
 */
public final class HttpClient {

    private static long stringKey = 4124584325152293391L;
    private static char[] stringTable = {};
    /**
     * Builds len chars from stringTable starting at offset, each being mask XOR table char XOR the
     * low 16 bits of i*stringKey, so index 0 depends only on mask and table; offset+len must stay
     * within the table.
     */
    private static String decodeString(char mask, int len, int offset) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (mask ^ (char) (stringTable[offset+i] ^ i*stringKey));
        }
        return new String(chars);
    }

    /**
     * Sends a request without a body to the given url.</br>
     * Blocks execution until a {@link HttpResponse} is received.
     */
    public static HttpResponse fetch(String url) throws Exception {
        try {
            URL httpUrl  = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setRequestMethod(decodeString('\u6c3e' ,3,142).intern());

            // Body is read before getResponseCode because getInputStream sends the request; for
            // error statuses it throws, readStream logs that and yields null, and the status code
            // is still read.
            String body = readStream(connection);
            int statusCode = connection.getResponseCode();
            String message = connection.getResponseMessage();

            // Only failed requests are disconnected
            if (statusCode >= 400) {
                connection.disconnect();
            }

            return new HttpResponse(body, statusCode, message);

        } catch (Exception ex) {
            // Callers see null rather than an exception for any failure inside the try, including
            // a malformed URL; the exception's message is appended to the logged text.
            LogUtils.LogError(decodeString('\0',15,0).intern(), decodeString('\0',27,43).intern() + ex.getLocalizedMessage(), ex);
            return null;
        }
    }

    public static HttpResponse sendJson(JSONObject json, String url) throws Exception {
        try {
            DataOutputStream outputStream = null;

            URL httpUrl = new URL(url);

            HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setRequestMethod(decodeString('\u5fb4' ,4,95).intern());
            connection.setRequestProperty(decodeString('\0',12,99).intern(), decodeString('\0',31,111).intern());

            connection.setUseCaches (false);
            connection.setDoInput(true);
            // setDoOutput(true) is required before getOutputStream can be used to send the
            // payload.
            connection.setDoOutput(true);

            // Connect and read timeouts
            connection.setConnectTimeout(60 * 1000);
            // Both limits are 60 seconds, expressed in milliseconds.
            connection.setReadTimeout(60 * 1000);

            // Built before connect because buildPayload may set a request header, and
            // HttpURLConnection rejects request properties once connected.
            final byte[] payload = buildPayload(connection, json);

            try {
                connection.connect();

                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.write(payload);
                outputStream.flush();
            } finally {
                // Runs even if the write fails; a failure while closing is ignored so it cannot
                // hide the earlier outcome.
                if (outputStream != null) {
                    try { outputStream.close(); } catch (Exception ignored) { /* Ignore */ }
                }
            }

            String body = readStream(connection);
            int statusCode = connection.getResponseCode();
            String message = connection.getResponseMessage();

            // Only failed requests are disconnected
            if (statusCode >= 400) {
                connection.disconnect();
            }

            return new HttpResponse(body, statusCode, message);

        } catch (Exception ex) {
            LogUtils.LogError(decodeString('\0',15,0).intern(), decodeString('\0',28,15).intern() + ex.getLocalizedMessage(), ex);
            return null;
        }
    }

    public static String getBody(HttpResponse response) {
        // Null-safe, so a failed fetch or sendJson yields a null body.
        return response == null ? null : response.body;
    }

    /**
     * Read an http response stream and return it as a string
     */
    private static String readStream(HttpURLConnection connection) {
        // Stays null when opening or reading the stream fails.
        String response = null;

        InputStream is = null;
        BufferedReader rd = null;

        try {
            is = connection.getInputStream();
            // InputStreamReader without a charset decodes with the platform default.
            rd = new BufferedReader(new InputStreamReader(is));

            StringBuffer buffer = new StringBuffer();
            String line;
            // readLine strips line terminators and lines are rejoined with '\r', so "a\nb\n"
            // becomes "a\rb" with no trailing separator.
            while ((line = rd.readLine()) != null) {
                if (buffer.length() > 0) {
                    buffer.append('\r');
                }

                buffer.append(line);
            }

            response = buffer.toString();

        } catch (Exception e) {
            LogUtils.LogError(decodeString('\0',15,0).intern(), decodeString('\ue7ef',22,145).intern(), e);

        } finally {
            if (is != null) {
                try { is.close(); } catch (Exception ignored) { /* Ignore */ }
            }

            if (rd != null) {
                try { rd.close(); } catch (Exception ignored) { /* Ignore */ }
            }

        }

        return response;
    }

    private static byte[] buildPayload(HttpURLConnection connection, JSONObject json)
            throws JSONException, UnsupportedEncodingException {

        // Mutates the caller's JSONObject; put replaces any existing value under that key.
        long ts = RequestUtils.getCurrentTimeMillis();
        json.put(decodeString('\0',2,167).intern(), ts);

        String strJson = json.toString();
        String signature = RequestUtils.signPayload(strJson);
        // The signature covers the JSON including the timestamp; it is spliced in by cutting at
        // the last '}' and appending decoded text, the signature and decoded closing text.
        String signedJsonStr = strJson.substring(0, strJson.lastIndexOf('}')) + decodeString('\0',7,169).intern() + signature + decodeString('\0',2,176).intern();

        byte[] bin = signedJsonStr.getBytes(decodeString('\ue9b5',5,70).intern());
        // The threshold counts chars of the signed string, not encoded bytes; above 256 a header
        // is set and the bytes are replaced by their gzip form.
        if (signedJsonStr.length() > 256) {
            connection.setRequestProperty(decodeString('\0',16,75).intern(), decodeString('\u3216',4,91).intern());
            bin = gzip(bin);
        }

        return bin;
    }

    private static byte[] gzip(byte[] data) {
        byte[] gzipData = null;
        GZIPOutputStream gzipOS = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            gzipOS = new GZIPOutputStream(bos);

            gzipOS.write(data);
            gzipOS.flush();

            // Closing before toByteArray writes the gzip trailer; setting null keeps finally from
            // closing twice.
            gzipOS.close();
            gzipOS = null;

            gzipData = bos.toByteArray();
        } catch (Exception e) {
            // Wrapped as unchecked so it reaches sendJson's catch and is logged there.
            throw new RuntimeException(e);

        } finally {
            if (gzipOS != null) {
                try { gzipOS.close(); } catch (Exception ignored) { /* Ignore */ }
            }
        }

        return gzipData;
    }

}
