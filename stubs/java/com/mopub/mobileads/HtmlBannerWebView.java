// Stand-in for the MoPub SDK (an ad network): the web view of an HTML banner.
package com.mopub.mobileads;

import android.content.Context;

public class HtmlBannerWebView extends BaseHtmlWebView {

    public HtmlBannerWebView(Context context, ViewGestureDetector gestureDetector) {
        super(context, gestureDetector);
    }
}
