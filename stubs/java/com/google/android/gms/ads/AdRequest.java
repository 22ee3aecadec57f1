// Stand-in for the Google Mobile Ads SDK: an ad request; the stand-in serves every request alike.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.Date;

public class AdRequest {
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /** The error code of a request that nothing fills. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Every setter ignores its argument and build returns an empty request, while the real builder
     * records targeting, extras and test devices.
     */
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder setIsDesignedForFamilies(boolean designedForFamilies) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
