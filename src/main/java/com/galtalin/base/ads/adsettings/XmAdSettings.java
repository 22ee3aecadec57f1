package com.galtalin.base.ads.adsettings;

import org.json.JSONObject;

/**
 * What an app asks of an ad: test ads (and on which devices), targeting params (keywords, gender,
 * dob "MM-DD-YYYY", age, extra_params) and a location.
 */
public class XmAdSettings {
    private final boolean testing;
    private final String[] devices;
    private final JSONObject targetingParams;
    private final XmLocation location;

    /** No test ads, no targeting, no location. */
    public XmAdSettings() {
        this(false, null, null, null);
    }

    public XmAdSettings(boolean testing, String[] devices, JSONObject targetingParams, XmLocation location) {
        this.testing = testing;
        this.devices = devices == null ? new String[0] : devices;
        this.targetingParams = targetingParams == null ? new JSONObject() : targetingParams;
        this.location = location;
    }

    public boolean isTesting() {
        return testing;
    }

    public String[] getDevices() {
        return devices;
    }

    public JSONObject getTargetingParams() {
        return targetingParams;
    }

    /** Null when no location is set. */
    public XmLocation getLocation() {
        return location;
    }

    public static final class XmLocation {
        private final double latitude;
        private final double longitude;
        private final Float accuracy;

        public XmLocation(double latitude, double longitude, float accuracy) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public Float getAccuracy() {
            return accuracy;
        }
    }
}
