package com.dralatec.traceback.attribution;

import android.app.Activity;

/**
 * The activity that the ActivityTracker sees in front.
 */
public final class ViewTracker {
    private ViewTracker() {}

    public static Activity getCurrentActivity() {
        return ActivityTracker.getInstance(null, null).getActivity();
    }
}
