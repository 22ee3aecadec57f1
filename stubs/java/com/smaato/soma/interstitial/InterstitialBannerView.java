// Stand-in for the Smaato SDK: the view that holds an interstitial.
package com.smaato.soma.interstitial;

import android.content.Context;
import android.widget.FrameLayout;

public class InterstitialBannerView extends FrameLayout {
    public InterstitialBannerView(Context context) {
        super(context);
    }
}
