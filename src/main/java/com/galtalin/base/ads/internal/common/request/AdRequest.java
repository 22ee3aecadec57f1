/*
 * Builds the ad URL from the publisher ids, format, size and testing flag, fetches it on a new
 * thread and posts an AdResult to the listener on the main thread. Builder gathers the inputs,
 * execute turns them into a URL and a thread, and fetch maps the HTTP outcome to a parsed response
 * or an XmErrorCode.
 */
package com.galtalin.base.ads.internal.common.request;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galtalin.base.ads.XmAdSize;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.AdFormat;
import com.galtalin.base.ads.internal.common.network.HttpConnector;
import com.galtalin.base.ads.internal.common.response.AdResponseParser;
import com.galtalin.base.ads.internal.common.response.AdResult;
import com.galtalin.base.ads.internal.utils.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Asks the SDK server for an ad: GET /ad?pubId=..&appId=..&format=REWARDED_VIDEO&size=320X50&testing=false.
 * The answer is parsed by AdResponseParser off the main thread and handed back on the main thread;
 * an answer with no trackers or no networks is a failure.
 */
public final class AdRequest {

    /** Hears the outcome of an ad request. */
    public interface Listener {
        void onAdResult(AdResult result);
    }

    public static class Builder {
        private final Context context;
        private AdFormat format;
        private XmAdSize size;
        private XmAdSettings settings;
        /**
         * Must be set before execute, which reads pubId and appId from it with no null check.
         */
        public PublisherDetails publisherDetails;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withFormat(AdFormat format, XmAdSize size) {
            this.format = format;
            this.size = size;
            return this;
        }

        public Builder withSettings(XmAdSettings settings) {
            this.settings = settings;
            return this;
        }

        /**
         * withFormat must have been called first, because format.name() is read here; size may be
         * null and is then sent as an empty value, and testing is false when no settings were
         * given.
         */
        public void execute(final Listener listener) {
            final String url = Uri.parse(HttpConnector.serverUrl("/ad")).buildUpon()
                    .appendQueryParameter("pubId", publisherDetails.pubId)
                    .appendQueryParameter("appId", publisherDetails.appId)
                    .appendQueryParameter("format", format.name())
                    .appendQueryParameter("size", size == null ? "" : size.toString())
                    .appendQueryParameter("testing", String.valueOf(settings != null && settings.isTesting()))
                    .build().toString();
            // fetch blocks on network I/O, so each request gets its own thread; posting through a
            // main-looper Handler makes onAdResult run on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final AdResult result = fetch(url);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdResult(result);
                        }
                    });
                }
            }).start();
        }
    }

    /** The result carries the parsed response, or an errorCode when there is none. */
    static AdResult fetch(String url) {
        AdResult result = new AdResult();
        try {
            HttpURLConnection connection = new HttpConnector().open(url);
            // The status is stored before the body is read, so it stays on the result even if
            // readBody throws an IOException.
            result.statusCode = connection.getResponseCode();
            // The body is read for every status, so error bodies are drained as well.
            String body = HttpConnector.readBody(connection);
            if (result.statusCode == HttpURLConnection.HTTP_OK) {
                result.response = AdResponseParser.parse(body);
                // The null check comes first so trackers is never read from a missing response;
                // the response stays on the result even when it is marked INVALID_DATA or NO_FILL.
                if (result.response == null || result.response.trackers == null) {
                    result.errorCode = XmErrorCode.INVALID_DATA;
                } else if (result.response.getSortedNetworks().isEmpty()) {
                    result.errorCode = XmErrorCode.NO_FILL;
                }
            } else if (result.statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                result.errorCode = XmErrorCode.NO_FILL;
            } else if (result.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                result.errorCode = XmErrorCode.BAD_REQUEST;
            } else {
                result.errorCode = XmErrorCode.UNSPECIFIED;
            }
        } catch (IOException e) {
            Logger.logException("ad request failed", e);
            result.errorCode = XmErrorCode.NO_CONNECTION;
        } catch (Exception e) {
            Logger.logException("ad response not readable", e);
            result.errorCode = XmErrorCode.INVALID_DATA;
        }
        return result;
    }
}
