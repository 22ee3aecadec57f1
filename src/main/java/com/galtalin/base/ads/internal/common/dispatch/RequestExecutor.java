/*
 * Sends the init request on a new thread for each call and hands the outcome to the callback on
 * the main thread. The thread builds the init URL with the publisher and app ids, reads the status
 * and body, and turns the result into either a parsed response or an error code. Exactly one of
 * onInitSuccess and onInitFailure then runs.
 */
package com.galtalin.base.ads.internal.common.dispatch;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.internal.common.initialization.InitCallback;
import com.galtalin.base.ads.internal.common.initialization.InitResponse;
import com.galtalin.base.ads.internal.common.initialization.InitializationRequest;
import com.galtalin.base.ads.internal.common.network.HttpConnector;
import com.galtalin.base.ads.internal.utils.Logger;

import java.net.HttpURLConnection;

/**
 * Sends the init request off the main thread and answers its callback on the main thread.
 */
public final class RequestExecutor {

    public void execute(final InitializationRequest request, final InitCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InitResponse response = null;
                // UNSPECIFIED stays for any status other than 200 and 400, for example a 500.
                XmErrorCode error = XmErrorCode.UNSPECIFIED;
                try {
                    // appendQueryParameter encodes the ids, so characters such as spaces or
                    // ampersands cannot break the query.
                    String url = Uri.parse(HttpConnector.serverUrl("/init")).buildUpon()
                            .appendQueryParameter("pubId", request.publisherId)
                            .appendQueryParameter("appId", request.appId).build().toString();
                    HttpURLConnection connection = new HttpConnector().open(url);
                    int status = connection.getResponseCode();
                    // The body is read whatever the status, but only a 200 body is parsed.
                    String body = HttpConnector.readBody(connection);
                    if (status == HttpURLConnection.HTTP_OK) {
                        response = InitResponse.parse(body);
                    } else if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                        error = XmErrorCode.BAD_REQUEST;
                    }
                } catch (java.io.IOException e) {
                    // I/O failures count as no connection; any other exception, such as a parse
                    // failure on a 200 body, counts as invalid data.
                    Logger.logException("init request failed", e);
                    error = XmErrorCode.NO_CONNECTION;
                } catch (Exception e) {
                    Logger.logException("init response not readable", e);
                    error = XmErrorCode.INVALID_DATA;
                }
                // Final copies, since the posted Runnable can only capture final locals.
                final InitResponse result = response;
                final XmErrorCode failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onInitSuccess(result);
                        } else {
                            callback.onInitFailure(failure);
                        }
                    }
                });
            }
        }).start();
    }
}
