package com.galtalin.base.ads.internal.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Tells an adapter when the app's activity (activityName) pauses or is destroyed, and when another
 * activity, such as a network's full-screen ad, resumes.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final AdapterListener listener;
    /** Class name of the app's activity; empty or null means any activity is the app's own. */
    public String activityName;

    public ActivityLifecycleTracker(AdapterListener listener) {
        this.listener = listener;
    }

    private boolean isAppActivity(Activity activity) {
        return activityName == null || activityName.isEmpty() || activityName.equals(activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!isAppActivity(activity)) {
            View content = activity.findViewById(android.R.id.content);
            listener.onThirdPartyAdActivityResumed(content instanceof FrameLayout ? (FrameLayout) content : null);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isAppActivity(activity)) {
            listener.onActivityPaused();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isAppActivity(activity)) {
            listener.onActivityDestroyed();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
