package com.dralatec.traceback;

import android.webkit.WebViewClient;

/**
 * A WebViewClient put in front of an ad's own client, which it keeps.
 */
public class WebViewClientWrapper extends WebViewClient {
    private final WebViewClient wrapped;

    public WebViewClientWrapper(WebViewClient wrapped) {
        this.wrapped = wrapped;
    }

    public WebViewClient getWrappedWebViewClient() {
        return wrapped;
    }
}
