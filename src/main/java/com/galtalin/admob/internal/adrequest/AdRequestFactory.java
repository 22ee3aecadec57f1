/*
 * Turns the mediation layer's ad settings and the user's GDPR consent into a Google Mobile Ads
 * AdRequest. The single static method fills one AdRequest.Builder in a fixed sequence: consent
 * extras, request agent, test devices and location, then keywords, gender, birthday and family
 * flags read from the settings' targeting JSON. Each custom event class below calls it right
 * before its loadAd call, so all these formats share the same targeting rules.
 */
package com.galtalin.admob.internal.adrequest;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.adsettings.XmGender;

import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestFactory {

    private static final String logTag = AdRequestFactory.class.getSimpleName();

    /**
     * Missing targeting keys are skipped, and a JSONException on one key is only logged, so the
     * remaining keys are still applied; other exceptions thrown while reading a value escape to
     * the caller.
     */
    public static AdRequest createAdRequest(XmAdSettings xmAdSettings, boolean wasGDPRAccepted) {

        AdRequest.Builder builder = new AdRequest.Builder();

        // Without GDPR consent, request non-personalized ads
        if (!wasGDPRAccepted) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");

            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }

        builder.setRequestAgent("x-mediate");
        // Test devices are registered only when the settings are in testing mode; outside it the
        // device list is never read.
        if(xmAdSettings.isTesting()) {
            String[] devices = xmAdSettings.getDevices();
            for (String device : devices) {
                builder.addTestDevice(device);
            }
        }

        if(xmAdSettings.getLocation() != null) {
            // The provider name is empty because only latitude, longitude and accuracy are copied
            // over from the settings' location.
            Location location = new Location("");
            location.setLatitude(xmAdSettings.getLocation().getLatitude());
            location.setLongitude(xmAdSettings.getLocation().getLongitude());
            location.setAccuracy(xmAdSettings.getLocation().getAccuracy().floatValue());
            builder.setLocation(location);
        }
        if(xmAdSettings.getTargetingParams().has("keywords")) {
            String keywords = null;
            try {
                keywords = xmAdSettings.getTargetingParams().getString("keywords");
            } catch (JSONException e) {
                Log.d(logTag, "Admob JSONException for keywords - " + e.toString());
            }
            if(keywords != null) {
                // Splitting does no trimming, so "sports, news" adds "sports" and " news" with its
                // leading space, and an empty string adds one empty keyword.
                String[] list = keywords.split(",");
                for(String s: list) {
                    builder.addKeyword(s);
                }
            }
        }

        if(xmAdSettings.getTargetingParams().has("gender")) {
            try {
                // Any gender value other than the two known ones sets GENDER_UNKNOWN rather than
                // leaving gender unset.
                if (xmAdSettings.getTargetingParams().getString("gender").equals(XmGender.MALE)) {
                    builder.setGender(AdRequest.GENDER_MALE);
                } else if (xmAdSettings.getTargetingParams().getString("gender").equals(XmGender.FEMALE)) {
                    builder.setGender(AdRequest.GENDER_FEMALE);
                } else {
                    builder.setGender(AdRequest.GENDER_UNKNOWN);
                }
            } catch (JSONException e) {
                Log.d(logTag, "Admob JSONException for Gender - " + e.toString());
            }
        }
        if(xmAdSettings.getTargetingParams().has("dob")) {
            try {
                String date = xmAdSettings.getTargetingParams().getString("dob");
                // The parts are read as month, day and year in that order, so a value with fewer
                // than three dash-separated parts throws ArrayIndexOutOfBoundsException and a
                // non-numeric part throws NumberFormatException, neither of which the
                // JSONException handler catches.
                String[] parts = date.split("-");
                int month = Integer.parseInt(parts[0]);
                int day = Integer.parseInt(parts[1]);
                int year = Integer.parseInt(parts[2]);
                // GregorianCalendar months are zero-based
                builder.setBirthday(new GregorianCalendar(year, month - 1, day).getTime());
            } catch (JSONException e) {
                Log.d(logTag, "Admob JSONException for DOB - " + e.toString());
            }
        }

        if(xmAdSettings.getTargetingParams().has("extra_params")) {
            try {
                // The cast requires extra_params to hold a nested JSON object; any other value
                // type throws ClassCastException, which the JSONException handler does not catch.
                JSONObject extra = (JSONObject) xmAdSettings.getTargetingParams().get("extra_params");
                if(extra != null) {
                    if (extra.has("is_designed_for_families") &&
                            extra.getString("is_designed_for_families").equalsIgnoreCase("yes")) {
                        // Only a value equal to "yes", ignoring case, turns the family flag on;
                        // any other value leaves both the builder flag and the extras untouched.
                        builder.setIsDesignedForFamilies(true);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_designed_for_families", true);
                        // The SDK keeps one extras bundle per adapter, so this one repeats "npa".
                        if (!wasGDPRAccepted) bundle.putString("npa", "1");
                        builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                    }
                }
            } catch (JSONException e) {
                Log.d(logTag, "ADmob JSONException for is_designed_for_families - " + e.toString());
            }
        }
        return builder.build();
    }

}
