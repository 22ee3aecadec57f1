/*
 * Holds process-wide ad SDK state in a lazily created singleton: publisher and app ids, banner
 * refresh defaults, network parameters and consent flags. setGdprStatus keeps consent in memory
 * and in shared preferences, and fetchUserId resolves a device id synchronously. The inner
 * LifecycleTracker is an ActivityLifecycleCallbacks implementation. It sends an open request
 * (reqType=9) when the app comes to the foreground and a close request (reqType=10) when it
 * leaves.
 */
package com.galtalin.base.ads.internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.galtalin.base.ads.internal.common.network.HttpConnector;
import com.galtalin.base.ads.internal.common.network.TrackingRequest;
import com.galtalin.base.ads.internal.utils.DeviceIdUtil;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdsCore
{
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile AdsCore instance;

    public String pubId;
    public String appId;

    public int bannerRefreshInterval                = 30;
    public boolean bannerAutoRefresh                = true;
    /**
     * Filled by AdsCoreInitCallback from the vungle entry of the init response and null until one
     * arrives; a repeated parameter name keeps its last value.
     */
    HashMap<String, String> vungleParams;

    private AtomicBoolean gdprConfigured            = new AtomicBoolean(false);
    public AtomicBoolean gdprCountry                = new AtomicBoolean(false);
    public AtomicBoolean gdprAccepted               = new AtomicBoolean(false);
    public LifecycleTracker lifecycleTracker;

    private AdsCore() {}

    /**
     * The outer null check skips locking once the instance exists; the inner one, under the lock,
     * stops two threads that both saw null from creating two instances.
     */
    public static AdsCore getInstance() {
        if (instance == null) {
            synchronized (AdsCore.class) {
                if (instance == null) {
                    instance = new AdsCore();
                }
            }
        }
        return instance;
    }

    public static void savePubIdAppId(Context context, String pubId, String appId) {
        SharedPrefUtil.savePubIdAppIdInSharedPref(context, pubId, appId);
    }

    /**
     * True only when a running process with foreground importance has exactly the package's name;
     * a missing ActivityManager or process list counts as background.
     */
    private static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
        if (apps != null) {
            final String pkgName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo pi : apps) {
                if (pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (pi.processName.equals(pkgName))
                        return true;
                }
            }
        }
        return false;
    }

    private static String getSimCountry(Context context) {
        String simCountry = "";

        if (context == null) {
            return simCountry;
        }

        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telMgr != null) {
            simCountry = telMgr.getSimCountryIso();
        }

        return simCountry;
    }

    // The lookup may block, so it runs on its own thread; this waits for it. Null when it fails.
    public final String fetchUserId(final Context context)
    {
        final String[] userId = new String[1];
        Thread lookup = new Thread(new Runnable() {
            @Override
            public final void run()
            {
                userId[0] = DeviceIdUtil.getDeviceId(context);
            }
        });
        lookup.start();
        try {
            lookup.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for callers; the lookup thread may not have finished, so
            // the result can still be null.
            Thread.currentThread().interrupt();
        }
        return userId[0];
    }

    /**
     * Only the country and acceptance flags are persisted, and the MoPub adapters and
     * TracebackStarter read consent back from shared preferences.
     */
    public final void setGdprStatus(Context context, boolean isGdprCountry, boolean wasGdprAccepted)
    {
        gdprConfigured.set(true);
        gdprCountry.set(isGdprCountry);
        gdprAccepted.set(wasGdprAccepted);

        SharedPrefUtil.saveGDPRCountryStatus(context, isGdprCountry);
        SharedPrefUtil.saveWasGDPRAcceptedStatus(context, wasGdprAccepted);
    }

    /**
     * Non-static, so it must be created from an AdsCore instance and reads that instance's pubId
     * and appId when each request is built; a null id is concatenated as the text null. Example:
     * launch sends reqType=9 subType=new, switching activities sends nothing, pressing home sends
     * reqType=10, and returning sends reqType=9 subType=background.
     */
    public final class LifecycleTracker implements Application.ActivityLifecycleCallbacks
    {
        private boolean isFirstLaunch         = true;
        private boolean hasStarted            = false;
        private boolean wasBackgrounded       = false;

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {

        }

        @Override
        public final void onActivityStarted(Activity activity)
        {
            // Resolved on every start, even when no request follows; the fallback blocks this
            // callback until fetchUserId's lookup thread ends.
            String devId = SharedPrefUtil.getDeviceIdentifier(activity);

            if (devId == null) {
                devId = fetchUserId(activity);
            }

            // hasStarted is false only before the first start and after a stop that left the app
            // in the background, so starting further activities within a foreground session sends
            // nothing.
            if (!hasStarted){
                String trimmed   = "https://tracking.example/tracking/api/v1/trck?".replace("reqType=6","");
                String urlToHit = trimmed+"aReqId=&aType=&aNId=&pubId=" + pubId + "&appId=" + appId + "&cntryCode=" + getSimCountry(activity) + "&devId=" + devId + "&reqType=9";

                if (isFirstLaunch) {
                    urlToHit += "&subType=new";
                } else {
                    urlToHit += "&subType=background";
                }

                new TrackingRequest(new HttpConnector()).send(urlToHit);
            }

            // wasBackgrounded arms the close request in onActivityStopped; isFirstLaunch never
            // becomes true again, so every later open is tagged background.
            hasStarted = true;
            isFirstLaunch = false;
            wasBackgrounded = true;
        }

        @Override
        public final void onActivityResumed(Activity activity)
        {

        }

        @Override
        public final void onActivityPaused(Activity activity)
        {

        }

        @Override
        public final void onActivityStopped(Activity activity)
        {
            String devId = SharedPrefUtil.getDeviceIdentifier(activity);

            if (devId == null) {
                devId = fetchUserId(activity);
            }

            // Sent once per session: the app is then not in the foreground, so wasBackgrounded is
            // cleared below and another stop cannot repeat it until a new start re-arms it.
            if (!isAppInForeground(activity) && wasBackgrounded) {
                String urlToHit = "https://tracking.example/tracking/api/v1/trck?aReqId=&aType=&aNId=&pubId=" + pubId + "&appId=" + appId + "&cntryCode=" + getSimCountry(activity) + "&devId=" + devId + "&reqType=10";

                new TrackingRequest(new HttpConnector()).send(urlToHit);
            }

            hasStarted = isAppInForeground(activity);

            if (!hasStarted) {
                wasBackgrounded = false;
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {

        }

        @Override
        public final void onActivityDestroyed(Activity activity)
        {

        }
    }
}
