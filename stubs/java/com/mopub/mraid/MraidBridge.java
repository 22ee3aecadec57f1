// Stand-in for the MoPub SDK (an ad network): joins an MRAID ad's web view to its controller; remembers a click.
package com.mopub.mraid;

import android.content.Context;
import android.webkit.WebView;

import com.mopub.common.AdReport;

public class MraidBridge {

    private final AdReport adReport;
    boolean clicked;

    public MraidBridge(AdReport adReport) {
        this.adReport = adReport;
    }

    /** The web view of an MRAID ad; its listener leads back to the bridge. */
    public static class MraidWebView extends WebView {

        private MraidBridge.MraidWebViewListener listener;

        public MraidWebView(Context context) {
            super(context);
        }
    }

    /** Set on an MraidWebView by the bridge that drives it. */
    static class MraidWebViewListener {
        final MraidBridge bridge;

        MraidWebViewListener(MraidBridge bridge) {
            this.bridge = bridge;
        }
    }
}
