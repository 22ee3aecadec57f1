package com.galtalin.base.ads.internal.utils;

import android.widget.FrameLayout;

/**
 * What an ad adapter hears of the activities while its ad is loaded or shown.
 */
public interface AdapterListener {
    void onActivityPaused();

    void onActivityDestroyed();

    /** An activity other than the app's own one (a network's ad activity) came to the front; its content view is given. */
    void onThirdPartyAdActivityResumed(FrameLayout parentView);
}
