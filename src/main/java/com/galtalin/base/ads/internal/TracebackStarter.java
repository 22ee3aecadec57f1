/*
 * Runs on a thread started by AdsCoreInitCallback with the traceback part of the init response. It
 * resolves the device id and, when stb is present, passes stb, that id and the stored consent flag
 * to the DralatecTraceback singleton.
 */
package com.galtalin.base.ads.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.dralatec.traceback.DralatecTraceback;
import com.galtalin.base.ads.internal.common.initialization.TracebackInfo;
import com.galtalin.base.ads.internal.utils.DeviceIdUtil;
import com.galtalin.base.ads.internal.utils.LogHelper;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

/**
 * Starts DralatecTraceback on a background thread, but only when the init response carries a
 * non-empty stb value.
 */
final class TracebackStarter implements Runnable
{
    final AdsCore adsCore;
    final Context appContext;
    final TracebackInfo traceback;

    TracebackStarter(AdsCore adsCore, Context appContext, TracebackInfo traceback) {
        this.adsCore = adsCore;
        this.appContext = appContext;
        this.traceback = traceback;
    }

    @Override
    public final void run()
    {
        // Resolved before the stb check, so the lookup happens even when traceback is skipped.
        String userId = DeviceIdUtil.getDeviceId(appContext);

        if (traceback != null && traceback.stb!=null && !traceback.stb.isEmpty()) {

            LogHelper logHelper = new LogHelper();
            Log.d(logHelper.tag, " : stb =" + traceback.stb + " user id = " + userId);

            // Both an Application and an Activity context get the stored consent. Any other
            // context type only logs.
            if (appContext instanceof
                    Application) {
                DralatecTraceback instance = DralatecTraceback.getInstance();
                // Consent is set right after initialize, from the acceptance flag that
                // AdsCore.setGdprStatus saves.
                instance.initialize((Application) appContext, traceback.stb, userId);
                instance.setUserConsent(SharedPrefUtil.getWasGDPRAcceptedStatus(appContext));
            } else if (appContext instanceof
                    Activity) {
                DralatecTraceback instance = DralatecTraceback.getInstance();
                instance.initialize((Activity) appContext, traceback.stb, userId);
                instance.setUserConsent(SharedPrefUtil.getWasGDPRAcceptedStatus(appContext));
            }else {
                // The context is whatever AdsCoreInitCallback was built with, so its type decides
                // whether this branch is reached.
                Log.d(logHelper.tag, " : invalid instantiation, pass activity or application context");
            }
        }
    }
}
