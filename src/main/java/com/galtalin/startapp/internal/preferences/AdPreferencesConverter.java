/*
 * Builds a StartApp AdPreferences from the targeting parameters, location and testing flag held in
 * XmAdSettings. createAdPreferences calls three private parsers, for gender, age and keywords, and
 * each reads one key of the targeting params. On a read or parse failure, a parser logs the error
 * and returns its unset value, so one bad entry never stops the build. The only shared state is
 * the log tag.
 */
package com.galtalin.startapp.internal.preferences;

import android.util.Log;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.SDKAdPreferences;
import com.startapp.android.publish.common.model.AdPreferences;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.XMUtil;

import org.json.JSONException;

/**
 * Builds StartApp AdPreferences from XmAdSettings.
 */
public class AdPreferencesConverter {

    private static final String TAG = AdPreferencesConverter.class.getSimpleName();

    /**
     * Returns -1 when "age" is missing, cannot be read as a string or is not a whole number. The
     * caller treats any value below 1 as unset.
     */
    private static int parseAge(XmAdSettings adSettings) {
        String age;
        // ageInteger keeps XMUtil.NO_AGE_SET unless both the read and the parse succeed: "25"
        // yields 25, while "25.5" throws NumberFormatException and keeps the default.
        int ageInteger = XMUtil.NO_AGE_SET;

        if (adSettings.getTargetingParams().has("age")) {
            try {
                age = adSettings.getTargetingParams().getString("age");
                ageInteger = Integer.parseInt(age);
            } catch (JSONException | NumberFormatException e) {
                Log.e(TAG, "StartApp exception for Age - " + e.toString());
            }
        }
        return ageInteger;
    }

    public static AdPreferences createAdPreferences(final XmAdSettings adSettings, final Ad.AdType type) {
        final AdPreferences preferences = new AdPreferences();

        // Parse the gender from AdSettings.
        String gender = parseGender(adSettings);

        // Assign the gender value to AdPreferences.
        if (gender != null) {
            // parseGender only returns "m", "f" or null, so this test maps "m" to MALE and "f" to
            // FEMALE; for example, "Female" becomes "FEMALE", then "f", then FEMALE.
            preferences.setGender(gender.startsWith("m") ? SDKAdPreferences.Gender.MALE : SDKAdPreferences.Gender.FEMALE);
        }

        // Parse the age from AdSettings.
        int age = parseAge(adSettings);

        // Assign the age value to AdPreferences.
        if (age > 0) {
            // Only positive ages are set, so zero, negatives and the unset default all leave the
            // age absent.
            preferences.setAge(age);
        }

        // Assign the latitude & longitude from AdSettings
        // to AdPreferences.
        if (adSettings.getLocation() != null) {
            // An exception from either coordinate call is logged at debug level, and the rest of
            // the preferences are still built.
            try {
                preferences.setLatitude(adSettings.getLocation().getLatitude());
                preferences.setLongitude(adSettings.getLocation().getLongitude());
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }

        // Assign the testMode from AdSettings
        preferences.setTestMode(adSettings.isTesting());

        // Parse the keywords from AdSettings.
        String keywords = parseKeywords(adSettings);
        // keywords is null when the key is absent or unreadable, and it is passed on as is.
        preferences.setKeywords(keywords);
        preferences.setType(type);

        return preferences;
    }

    private static String parseGender(XmAdSettings adSettings) {
        String gender = null;

        if (adSettings.getTargetingParams().has("gender")) {
            try {
                String genderLiteral = adSettings.getTargetingParams().getString("gender");

                // Matching ignores case; any other literal, such as "X", matches no case and
                // leaves gender null.
                switch (genderLiteral.toUpperCase()) {
                    case "M":
                    case "MALE":
                        gender = "m";
                        break;
                    case "F":
                    case "FEMALE":
                        gender = "f";
                        break;
                }
            } catch (JSONException e) {
                Log.e(TAG, "StartApp JSONException for Gender - " + e.toString());
            }
        }
        return gender;
    }

    private static String parseKeywords(XmAdSettings adSettings) {
        String keywords = null;

        if (adSettings.getTargetingParams().has("keywords")) {
            try {
                keywords = adSettings.getTargetingParams().getString("keywords");
            } catch (JSONException e) {
                Log.d(TAG, "StartApp JSONException for keywords - " + e.toString());
            }
        }

        return keywords;
    }
}
