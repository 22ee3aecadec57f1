/*
 * Converts the mediation layer's XmAdSettings into the forms the InMobi SDK takes: an android
 * Location, a GDPR consent JSONObject and a keyword string. Each helper swallows its own
 * exceptions, logs them and falls back to null or to a partly filled object.
 */
package com.galtalin.inmobi.internal.settings;

import android.location.Location;
import android.util.Log;

import com.galtalin.base.ads.adsettings.XmAdSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSettingsHelper {
    private static final String TAG = AdSettingsHelper.class.getSimpleName();

    /**
     * Returns null when no location is set; if the accuracy is null, floatValue throws and the
     * whole location is discarded as null rather than returned without an accuracy.
     */
    public static Location toLocation( XmAdSettings settings) {
        if (settings.getLocation() == null) {
            return null;
        } else {
            try {
                Location location = new Location("");
                location.setLatitude( settings.getLocation().getLatitude());
                location.setLongitude( settings.getLocation().getLongitude());
                location.setAccuracy( settings
                        .getLocation().getAccuracy().floatValue());
                return location;
            } catch (Exception e) {
                Log.d(TAG, e.toString());
                return null;
            }
        }
    }

    /**
     * The first argument goes under gdpr_consent_available and the second under gdpr; for example,
     * (true, false) gives {"gdpr_consent_available":true,"gdpr":false}. Callers pass the accepted
     * flag first and the country flag second.
     */
    public static JSONObject buildGdprConsent(boolean gdprConsentAvailable, boolean gdpr) {
        JSONObject consentObject = new JSONObject();

        try {
            consentObject.put("gdpr_consent_available", gdprConsentAvailable);
            consentObject.put("gdpr", gdpr);
        } catch (JSONException e) {
            Log.e(TAG, "getIMConsent_Error: "+e.getCause().toString()+e.getMessage());
        }

        return consentObject;
    }

    /**
     * Returns null when the targeting params lack "keywords" or the value cannot be read as a
     * string.
     */
    public static String getKeywords( XmAdSettings settings) {
        String keywords = null;
        if (settings.getTargetingParams().has( "keywords")) {
            try {
                keywords = settings.getTargetingParams().getString( "keywords");
            } catch (JSONException e) {
                Log.d(TAG, "InMobi JSONException for keywords - " + e.toString());
            }
        }

        return keywords;
    }
}
