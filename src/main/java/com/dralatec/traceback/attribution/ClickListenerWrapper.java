package com.dralatec.traceback.attribution;

import android.view.View;

/** Tells the tracking listener, then the view's own one, of a click. */
final class ClickListenerWrapper implements View.OnClickListener {
    private final View.OnClickListener original;
    private final View.OnClickListener extra;

    ClickListenerWrapper(View.OnClickListener original, View.OnClickListener extra) {
        this.original = original;
        this.extra = extra;
    }

    @Override
    public void onClick(View view) {
        extra.onClick(view);
        original.onClick(view);
    }
}
