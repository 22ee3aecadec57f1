/*
 * Keeps one process-wide tracker that reports the current activity and whether the app is in the
 * foreground. getInstance picks an implementation by API level: lifecycle callbacks on Ice Cream
 * Sandwich and later, otherwise polling ActivityManager. The callback version keeps a weak set of
 * started activities and rebroadcasts each lifecycle event locally with the activity class name
 * and stored object ids. It sends app-to-foreground or app-to-background broadcasts when that set
 * goes from empty to one or back to empty. The changingConfigurations flag is set on stop and read
 * on the next start, so a configuration change sends neither broadcast.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.mopub.BlowfishCipher;

import android.support.v4.content.LocalBroadcastManager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the state of current activity in running application
 */
public abstract class ActivityTracker {

    /**
     * Set on the first getInstance call and never replaced here.
     */
    private static ActivityTracker instance;
    boolean changingConfigurations = false;
    public abstract Activity getActivity();
    public abstract boolean isInForeground();
    public abstract void release();
    /**
     * The arguments matter only on the first call; later calls return the stored instance whatever
     * is passed.
     */
    public static ActivityTracker getInstance(Application application, Activity initialCurrentActivity) {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                instance = new ApplicationTracker(application, initialCurrentActivity);
            } else {
                // Activity lifecycle callbacks need API 14, so below that foreground state is
                // polled and getActivity yields null.
                instance = new ForegroundChecker();
                LogUtils.LogDebug(decodeString(new int[]{}, 17).intern(), decodeString(new int[]{}, 34).intern());
            }
        }

        return instance;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static final class ApplicationTracker extends ActivityTracker implements Application.ActivityLifecycleCallbacks {

        private static long stringKey = -7165093732318398026L;

        /**
         * Weak so a finished activity is not kept alive; get() returns null once it is collected.
         */
        private WeakReference<Activity> currentActivity;
        private WeakReference<Application> application;

        // used as a weak set of the started activities
        private WeakHashMap<Activity, Boolean> startedActivities = new WeakHashMap<>();

        /**
         * Seeding the set makes isInForeground true before the initial activity's own
         * onActivityStarted. That later start only overwrites the same map key, so it is not
         * counted twice.
         */
        public ApplicationTracker(Application application, Activity initialActivity) {
            this.application = new WeakReference<>(application);
            if (initialActivity != null) {
                this.currentActivity = new WeakReference<>(initialActivity);
                synchronized (this) {
                    this.startedActivities.put(initialActivity, true);
                }
            }
            // Registered last, so the fields are assigned before this object is registered for
            // callbacks.
            application.registerActivityLifecycleCallbacks(this);
        }

        /**
         * Permutes the chars with stringKey, then XORs each char from index 4 on with seed char i
         * % 4 and the low 16 bits of (i - 4) * stringKey. The four seed chars are dropped, so n
         * input chars give n - 4 output chars.
         */
        private static String decryptString(String encoded) {
            char[] chars = encoded.toCharArray();
            char[] decoded = CharPermuter.permute(stringKey, chars);
            // the first four chars are the seed for the remaining ones
            for (int i = 4; i < decoded.length; i++) {
                decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * stringKey);
            }
            return new String(decoded, 4, decoded.length - 4);
        }

        @Override
        public Activity getActivity() {
            return currentActivity != null ? currentActivity.get() : null;
        }

        @Override
        public synchronized boolean isInForeground() {
            return startedActivities.size() > 0;
        }

        @Override
        public void release() {
            // Only unregisters the callbacks; the started set, the current activity and the static
            // instance are left unchanged.
            if (application != null) {
                Application app = application.get();
                if (app != null) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // setting the current activity as the initial activity if one was not
            // passed to the ActivityTracker constructor
            synchronized (ActivityTracker.class) {
                if (currentActivity == null) {
                    currentActivity = new WeakReference<>(activity);
                    ActivityTracker.class.notifyAll();
                }
            }

            sendEvent(activity, LocalEventConsts.EVENT_ACTIVITY_CREATED, savedInstanceState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            sendEvent(activity, LocalEventConsts.EVENT_ACTIVITY_DESTROYED, null);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            sendEvent(activity, LocalEventConsts.EVENT_ACTIVITY_PAUSED, null);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resume always replaces the reference, so getActivity follows the most recently
            // resumed activity.
            this.currentActivity = new WeakReference<>(activity);
            sendEvent(activity, LocalEventConsts.EVENT_ACTIVITY_RESUMED);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            sendEvent(activity, LocalEventConsts.EVENT_ACTIVITY_SAVE_INSTANCE_STATE, outState);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // setting the current activity as the initial activity if one was not
            // passed to the ActivityTracker constructor
            if (currentActivity == null) {
                currentActivity = new WeakReference<>(activity);
            }

            synchronized (this) {
                startedActivities.put(activity, true);
            }

            sendEvent(activity, LocalEventConsts.EVENT_ACTIVITY_STARTED);

            // Activities with this one local class name cause no foreground check or broadcast.
            if (!activity.getLocalClassName().equals(decryptString("").intern())) {
                synchronized (this) {
                    // Size 1 means this start took the set from empty to one. Rotation example:
                    // the stop sets the flag true and leaves size 0 with no background broadcast.
                    // The new instance then starts with size 1 but the flag still true, so no
                    // foreground broadcast follows either.
                    if (startedActivities.size() == 1 && !changingConfigurations) {
                        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                                .sendBroadcast(new Intent(LocalEventConsts.EVENT_APP_TO_FOREGROUND));
                        LogUtils.LogDebug(decryptString("").intern(), decryptString("").intern());
                    } else {
                        LogUtils.LogDebug(decryptString("").intern(), decryptString("").intern());
                    }
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            sendEvent(activity, LocalEventConsts.EVENT_ACTIVITY_STOPPED, null);
            // Stored before the removal check so both the background decision below and the next
            // onActivityStarted see whether this stop is a configuration change.
            changingConfigurations = activity.isChangingConfigurations();

            // -1 means the activity was untracked or excluded, which skips the background check
            // entirely.
            int openedChildActivities = -1;
            synchronized (this) {
                if (startedActivities.containsKey(activity) && !activity.getLocalClassName().equals(decryptString("").intern())) {
                    startedActivities.remove(activity);
                    // Counts the activities still started. Example: when A opens B, B starts
                    // before A stops, so A's stop leaves size 1 and no background broadcast is
                    // sent.
                    openedChildActivities = startedActivities.size();
                }
            }

            if (openedChildActivities >= 0) {
                if (openedChildActivities == 0 && !changingConfigurations) {
                    LocalBroadcastManager.getInstance(activity.getApplicationContext())
                            .sendBroadcast(new Intent(LocalEventConsts.EVENT_APP_TO_BACKGROUND));
                    // ActivityHolder is also told directly, in addition to the broadcast.
                    ActivityHolder.getInstance().onAppToBackground();
                    LogUtils.LogDebug(decryptString("").intern(), decryptString("").intern());
                } else {
                    LogUtils.LogDebug(decryptString("").intern(), decryptString("").intern());
                }
            }
        }

        /**
         * Used for events that carry no bundle.
         */
        private static void sendEvent(Activity activity, String event) {
            sendEvent(activity, event, null);
        }

        /**
         * Each event becomes one local broadcast whose action is the event name. Its user-info
         * extra is a JSON string with the activity class name, and the id extra comes from
         * RequestUtils.storeObject.
         */
        private static void sendEvent(Activity activity, String event, Bundle savedInstanceState) {
            LogUtils.LogDebug(decryptString("").intern(), decryptString("").intern() + event + decryptString("").intern() + activity);
            try {
                Intent broadcast = new Intent(event).putExtra(LocalEventConsts.EVENT_KEY_USER_INFO, new JSONObject()
                        .put(LocalEventConsts.EVENT_KEY_ACTIVITY, activity.getClass().getName()).toString())
                        .putExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID + "", RequestUtils.storeObject(activity, event));
                if (savedInstanceState != null) {
                    broadcast.putExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID + "", RequestUtils.storeObject(savedInstanceState, event));
                }

                LocalBroadcastManager.getInstance(activity.getApplicationContext())
                        .sendBroadcast(broadcast);
            } catch (JSONException e) {
                LogUtils.LogError(decryptString("").intern(), decryptString("").intern() + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Checking whether the application is in the foreground by querying the ActivityManager
     */
    static final class ForegroundChecker extends ActivityTracker {
        /**
         * Combined with encodedChars in isInForeground to build the name passed to
         * getSystemService.
         */
        private static long decodeKey = 8831617273009413755L;
        private static char[] encodedChars = {};

        @Override
        public Activity getActivity() {
            return null;
        }

        @Override
        public boolean isInForeground() {
            // Requires ActivityHolder's context to be set before this is called.
            final Context context = ActivityHolder.getInstance().context;
            // Char i is encodedChars[i] XOR the low 16 bits of i * decodeKey.
            char[] decoded = new char[8];
            for (int i = 0; i < 8; i++) {
                decoded[i] = (char) (encodedChars[i] ^ i * decodeKey);
            }
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(new String(decoded).intern());
            final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

            // A null list and a list with no match both return false.
            if (runningAppProcesses != null) {
                final String packageName = ActivityHolder.getInstance().context.getPackageName();
                for (final ActivityManager.RunningAppProcessInfo runningProcess : runningAppProcesses) {
                    // Only a process whose name equals the package name counts. Separately named
                    // processes of the same app are ignored even when in the foreground.
                    if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (runningProcess.processName.equals(packageName)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * No callbacks were registered, so there is nothing to release.
         */
        @Override
        public void release() {}
    }

    /**
     * Cloned on every decodeString call, so any change the cipher makes to its key array stays
     * local.
     */
    private static int[] keyTable = new int[0];

    /**
     * Takes ints in pairs as one four-char block each and passes the block through
     * BlowfishCipher.processBlock with false. Each int gives two chars, so 4 ints give 8 chars,
     * and the first length of them are returned. The int count must be even, because encoded[i +
     * 1] is read.
     */
    private static String decodeString(int[] encoded, int length) {
        final int len1 = encoded.length,
                len2 = len1 << 1;
        char[] data = new char[4], result = new char[len2];
        int i = 0;
        int[] keySet = keyTable.clone();
        while (true) {
            if ((i < len1)) {
                // High 16 bits of an int become the first char and the low 16 bits the second.
                data[0] = (char)(encoded[i] >>> 16);
                data[1] = (char)(encoded[i]);
                data[2] = (char)(encoded[i + 1] >>> 16);
                data[3] = (char)(encoded[i + 1]);
                BlowfishCipher.processBlock(data, keySet, false);
                result[i << 1] = data[0];
                result[(i << 1) + 1] = data[1];
                result[(i << 1) + 2] = data[2];
                result[(i << 1) + 3] = data[3];
                i = i + 2;
            }
            else {
                return new String(result, 0, length);
            }
        }
    }


}
