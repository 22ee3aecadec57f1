// Stand-in for the AppsFlyer SDK (an attribution service): keeps the registered conversion listener
// and gives this install one AppsFlyer id, kept in the app's preferences.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        this.conversionListener = listener;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }
}
