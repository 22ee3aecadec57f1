/*
 * Fetches one value over HTTP on a background worker, checks it and stores it, then posts it to
 * the listener on the main thread. Params arrive by position as URL, cache key and listener. When
 * the device is offline, before or after a failed attempt, the task registers a
 * ConnectionRetryEvent for the network-connected event instead of failing. That event repeats the
 * request through a new ValueFetchListener.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.inmobi.TeaDecipher;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.OnValueReceivedListener;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import org.json.JSONObject;

final class ValueRequestTask extends AsyncTask<Object, Object, Object> {

    private static int branchSeed = 1;

    private static char firstKey = '\ud3b0';
    private static char secondKey = '\u15c5';
    private static char thirdKey = '\ud2a5';
    private static char fourthKey = '\u91ba';

    /**
     * Gives ConnectionRetryEvent access to the fetcher for a retry.
     */
    final ValueFetchListener parent;

    ValueRequestTask(ValueFetchListener parent) {
        this.parent = parent;
    }

    // Decodes two characters at a time; the first decoded character holds the string length.
    private static String decode(String s) {
        char[] data;
        switch ((ValueRequestTask.branchSeed + 103) % 128 % 2 != 0 ? 0 : 1) {
            default:
                data = s.toCharArray();
                break;

            case 1:
                data = s.toCharArray();
        }
        char[] chars = data;
        char[] pair = new char[chars.length];
        char[] twoB = new char[2];
        // Input is read two characters at a time, so its length must be even.
        for (int i = 0; i < chars.length; i += 2) {
            twoB[0] = chars[i];
            twoB[1] = chars[i + 1];
            TeaDecipher.decipherBlock(twoB, firstKey, secondKey, thirdKey, fourthKey);
            pair[i] = twoB[0];
            pair[i + 1] = twoB[1];
        }
        int len = pair[0];
        return new String(pair, 1, len);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        String url = (String) params[0];
        String cacheKey = (String) params[1];
        OnValueReceivedListener listener = (OnValueReceivedListener) params[2];

        // Without a connection, retry once the network comes back.
        if (!NetworkReceiver.isConnected()) {
            RequestUtils.registerEventReceiver(ActivityHolder.getInstance().context, LocalEventConsts.EVENT_NETWORK_CONNECTED, new ConnectionRetryEvent(this, url, cacheKey, listener));
            return null;
        }

        try {
            HttpResponse response = HttpClient.fetch(url);
            // A null or non-200 response is retried only when the network is also down; otherwise
            // the request is dropped without logging.
            if (response == null || response.status.code != HttpURLConnection.HTTP_OK) {
                if (!NetworkReceiver.isConnected()) {
                    RequestUtils.registerEventReceiver(ActivityHolder.getInstance().context, LocalEventConsts.EVENT_NETWORK_CONNECTED, new ConnectionRetryEvent(this, url, cacheKey, listener));
                }
                return null;
            }
            String body = HttpClient.getBody(response);
            JSONObject json = new JSONObject(body);
            String encodedValue = json.optString(decode("").intern());
            String salt = json.optString(decode("").intern());
            String checksum = json.optString(decode("").intern());
            // The value is recovered from the response's three fields with
            // ValueFetcher.signingKey, the key shared with ValueFetcher.
            String value = RequestUtils.decryptString(encodedValue, ValueFetcher.signingKey, salt, checksum);
            // Rejects values the named charset cannot encode, and logs the URL instead of storing
            // them.
            if (!Charset.forName(decode("").intern()).newEncoder().canEncode(value)) {
                ErrorLogger.logWithFlag(decode("").intern(), decode("").intern() + url + decode("").intern(), null, false);
                return null;
            }
            // Empty values are neither stored nor delivered, so the listener is called only for
            // non-empty results.
            if (!TextUtils.isEmpty(value)) {
                ActivityHolder.getInstance().storeValue(cacheKey, value, decode("").intern());
                // Delivery is posted to the main looper, so the listener runs on the UI thread
                // after the value is stored.
                new Handler(Looper.getMainLooper()).post(new DeliverValueRunnable(this, listener, cacheKey, value));
            }
        } catch (Exception e) {
            // Any exception, including a JSON parsing error, becomes a retry when offline, or
            // otherwise a logged error with the URL.
            if (!NetworkReceiver.isConnected()) {
                RequestUtils.registerEventReceiver(ActivityHolder.getInstance().context, LocalEventConsts.EVENT_NETWORK_CONNECTED, new ConnectionRetryEvent(this, url, cacheKey, listener));
                return null;
            }
            ErrorLogger.logWithFlag(decode("").intern(), decode("").intern() + url, e, false);
        }

        return null;
    }
}
