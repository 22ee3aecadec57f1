package com.galtalin.base.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galtalin.base.ads.internal.AdFormat;

/**
 * Base of the SDK's ad views; each tells its format so that AdInstanceFactory gives it its manager.
 */
public abstract class XmBaseAdView extends FrameLayout {

    public XmBaseAdView(Context context) {
        super(context);
    }

    public XmBaseAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract AdFormat getAdFormat();
}
