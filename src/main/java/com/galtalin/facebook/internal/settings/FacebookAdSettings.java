package com.galtalin.facebook.internal.settings;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.galtalin.base.ads.adsettings.XmAdSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Facebook ad settings.
 */
public class FacebookAdSettings {
    public static final String TAG = FacebookAdSettings.class.getSimpleName();

    /**
     * Applies the GaltaLin ad settings to the Facebook Audience Network.
     *
     * @param context the context
     * @param adSettings the ad settings
     * @return the ad settings
     */
    public static AdSettings applySettings(Context context, XmAdSettings adSettings) {
        AdSettings fbAdSettings = new AdSettings();
        // The AdSettings setters used here are static, so each one affects every later Facebook
        // request. They do not affect only the returned instance.
        AdSettings.setMediationService("x-mediate");
        // setting testing devices
        if(adSettings.isTesting() || AdSettings.isTestMode(context)){
            String[] testDevices = adSettings.getDevices();
            // getDevices() must return a non-null array when this branch runs, or the loop throws.
            for(String device: testDevices) {
                AdSettings.addTestDevice(device);
            }
        }
        // setting FB specific
        if(adSettings.getTargetingParams().has("extra_params")) {
            try{
                // extra_params must hold a JSON object. The cast fails on any other type.
                JSONObject jsonExtra = (JSONObject) adSettings.getTargetingParams().get("extra_params");
                if(jsonExtra != null) {
                    if(jsonExtra.has("is_child_directed")) { // this means it is a child directed content
                        // Only "yes", in any case, turns the flag on. Any other value leaves the
                        // earlier global setting unchanged and never sets it back to false.
                        if(jsonExtra.getString("is_child_directed").equalsIgnoreCase("yes")) {
                            AdSettings.setIsChildDirected(true);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d(TAG, "Facebook JSONException for child directed flag - "+e.toString());
            }

        }
        return fbAdSettings;
    }
}
