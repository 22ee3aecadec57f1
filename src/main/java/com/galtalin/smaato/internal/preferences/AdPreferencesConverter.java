/*
 * Copies onto a fresh UserSettings only the targeting values that XmAdSettings actually holds and
 * that are recognised. Anything absent or unknown is left untouched on the new object.
 */
package com.galtalin.smaato.internal.preferences;

import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.adsettings.XmGender;
import com.galtalin.base.ads.internal.utils.XMUtil;
import com.smaato.soma.internal.requests.settings.UserSettings;

import org.json.JSONObject;

/**
 * Builds Smaato UserSettings from XmAdSettings: age, gender, keywords and location.
 */
public class AdPreferencesConverter {

    public UserSettings createUserSettings(XmAdSettings adSettings) {
        UserSettings userSettings = new UserSettings();
        JSONObject targeting = adSettings.getTargetingParams();

        // A missing or non-numeric age gives NO_AGE_SET (-1), and the check below also drops 0. So
        // only ages of 1 and up are set.
        int age = targeting.optInt("age", XMUtil.NO_AGE_SET);
        if (age > 0) {
            userSettings.setAge(age);
        }

        // optString returns an empty string when the key is absent. An empty string matches
        // neither branch, so gender stays unset. "M", "m" or the XmGender constant in any case all
        // map to MALE.
        String gender = targeting.optString("gender");
        if (XmGender.MALE.equalsIgnoreCase(gender) || "m".equalsIgnoreCase(gender)) {
            userSettings.setUserGender(UserSettings.Gender.MALE);
        } else if (XmGender.FEMALE.equalsIgnoreCase(gender) || "f".equalsIgnoreCase(gender)) {
            userSettings.setUserGender(UserSettings.Gender.FEMALE);
        }

        // Checking has first keeps an absent key from setting an empty keyword list.
        if (targeting.has("keywords")) {
            userSettings.setKeywordList(targeting.optString("keywords"));
        }

        // Latitude and longitude are set only together, and only when a location exists.
        if (adSettings.getLocation() != null) {
            userSettings.setLatitude(adSettings.getLocation().getLatitude());
            userSettings.setLongitude(adSettings.getLocation().getLongitude());
        }
        return userSettings;
    }
}
