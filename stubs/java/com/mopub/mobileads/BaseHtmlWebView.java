// Stand-in for the MoPub SDK (an ad network): the web view an HTML ad is shown in; remembers a click.
package com.mopub.mobileads;

import android.content.Context;
import android.webkit.WebView;

public class BaseHtmlWebView extends WebView {

    private final ViewGestureDetector gestureDetector;
    private boolean clicked;

    public BaseHtmlWebView(Context context, ViewGestureDetector gestureDetector) {
        super(context);
        this.gestureDetector = gestureDetector;
    }

    public boolean wasClicked() {
        return clicked;
    }
}
