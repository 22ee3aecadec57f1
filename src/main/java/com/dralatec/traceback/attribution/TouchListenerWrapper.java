package com.dralatec.traceback.attribution;

import android.view.MotionEvent;
import android.view.View;

/** Tells the tracking listener of a touch; the view's own listener decides whether it is consumed. */
final class TouchListenerWrapper implements View.OnTouchListener {
    private final View.OnTouchListener original;
    private final View.OnTouchListener extra;

    TouchListenerWrapper(View.OnTouchListener original, View.OnTouchListener extra) {
        this.original = original;
        this.extra = extra;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        extra.onTouch(view, event);
        return original.onTouch(view, event);
    }
}
