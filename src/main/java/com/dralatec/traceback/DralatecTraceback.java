package com.dralatec.traceback;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.attribution.ActivityHolder;
import com.dralatec.traceback.attribution.ActivityTracker;
import com.dralatec.traceback.attribution.NetworkReceiver;
import com.dralatec.traceback.attribution.ReferrerTracker;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry of the tracking part. initialize may be called off the main thread: its steps run on the
 * main looper, in order, and the first one that fails ends them and is logged; then each
 * integration is started.
 */
public final class DralatecTraceback {
    private static final DralatecTraceback INSTANCE = new DralatecTraceback();
    /** The integrations, package-private in their own packages, so created by name. */
    static final String[] INTEGRATIONS = {
            "com.dralatec.traceback.integrations.mopub.MoPubListener",
            "com.dralatec.traceback.integrations.chartboost.ChartboostIntegration",
            "com.dralatec.traceback.integrations.facebookan.FacebookTracebackListener",
            "com.dralatec.traceback.integrations.inmobi.InMobiIntegration",
    };

    /** The integrations that started. */
    final List<TracebackListener> listeners = new CopyOnWriteArrayList<>();

    private DralatecTraceback() {}

    public static DralatecTraceback getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application, String key, String userId) {
        start(application, null, key, userId);
    }

    public void initialize(Activity activity, String key, String userId) {
        start(activity.getApplication(), activity, key, userId);
    }

    private void start(final Application application, final Activity activity, final String key, final String userId) {
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public void safeRun() throws Exception {
                ActivityHolder holder = ActivityHolder.getInstance();
                holder.context = application;
                holder.setKey(key, userId);
                ActivityTracker.getInstance(application, activity);
                application.registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                ReferrerTracker.scheduleAttribution(application);
            }
        });
        // Each integration starts on its own, whether or not the steps above stopped.
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public void safeRun() {
                for (String integration : INTEGRATIONS) {
                    startIntegration(application, integration);
                }
            }
        });
    }

    /** Creates and initializes one integration; one that fails is logged and skipped. */
    void startIntegration(Application application, String className) {
        try {
            Constructor<? extends TracebackListener> constructor =
                    Class.forName(className).asSubclass(TracebackListener.class).getDeclaredConstructor();
            constructor.setAccessible(true);
            TracebackListener listener = constructor.newInstance();
            listener.initialize(application);
            listeners.add(listener);
        } catch (Throwable throwable) {
            LogUtils.LogError(LogUtils.TAG, "integration not started: " + className, throwable);
        }
    }

    /** Keeps the user's consent where the payload reads it. */
    public void setUserConsent(final boolean consent) {
        new SafeRunnable() {
            @Override
            public void safeRun() {
                ActivityHolder.getInstance().setUserConsent(consent);
            }
        }.run();
    }
}
