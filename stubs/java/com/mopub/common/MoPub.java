// Stand-in for the MoPub SDK (an ad network): its entry point; records the configuration and consent, shows nothing.
// Initialization finishes on the main looper, then tells the listener.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {

    public static final String SDK_VERSION = "5.4.1";

    public enum LocationAwareness { NORMAL, DISABLED }

    private static SdkConfiguration configuration;
    private static PersonalInfoManager personalInfoManager;
    private static LocationAwareness locationAwareness = LocationAwareness.NORMAL;
    private static boolean initialized;

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     final SdkInitializationListener listener) {
        configuration = sdkConfiguration;
        if (personalInfoManager == null) {
            personalInfoManager = new PersonalInfoManager();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /** Stand-in only: forgets the initialization, as a new process would. */
    public static void resetInitialization() {
        initialized = false;
    }

    /** Null until the SDK is initialized. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    public static void setLocationAwareness(LocationAwareness awareness) {
        locationAwareness = awareness;
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
