// Stand-in for the Smaato SDK: the web view a rich-media ad is drawn in.
package com.smaato.soma.internal.views;

import android.content.Context;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        super(context);
    }
}
