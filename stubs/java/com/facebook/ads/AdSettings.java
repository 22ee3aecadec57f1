// Stand-in for the Facebook Audience Network SDK: global settings; the stand-in has no use for them.
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
    public static void setMediationService(String mediationService) {
    }

    /** No device that runs the stand-in is a test device. */
    public static boolean isTestMode(Context context) {
        return false;
    }

    public static void addTestDevice(String deviceIdHash) {
    }

    public static void setIsChildDirected(boolean isChildDirected) {
    }
}
