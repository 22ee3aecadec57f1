package com.dralatec.traceback;

import android.app.Activity;
import android.app.Application;

/**
 * Entry of the tracking part; the traceback-core work fills it in.
 */
public final class DralatecTraceback {
    private static final DralatecTraceback INSTANCE = new DralatecTraceback();

    public static DralatecTraceback getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application, String key, String userId) {
    }

    public void initialize(Activity activity, String key, String userId) {
    }

    public void setUserConsent(boolean consent) {
    }
}
