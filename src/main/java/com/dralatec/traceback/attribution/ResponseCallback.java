package com.dralatec.traceback.attribution;

import org.json.JSONObject;

/**
 * Hears the answer of a ServerRequestTask.
 */
public interface ResponseCallback {
    void onSuccess(JSONObject response) throws Exception;

    void onFailure(HttpResponse response);
}
