package com.dralatec.traceback;

public interface JsCallback {
    void onResult(String result);

    void onError(String error);
}
