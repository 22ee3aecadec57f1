package com.galtalin.base.ads.internal.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Looks up the advertising id. It may block, so it is called off the main thread only.
 */
public final class DeviceIdUtil {
    private DeviceIdUtil() {}

    /** Returns the advertising id and stores it for SharedPrefUtil.getDeviceIdentifier, or the stored id when the lookup fails. */
    public static String getDeviceId(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            if (id != null) {
                SharedPrefUtil.saveDeviceIdentifier(context, id);
                return id;
            }
        } catch (Exception e) {
            Logger.logException("advertising id not available", e);
        }
        return SharedPrefUtil.getDeviceIdentifier(context);
    }
}
