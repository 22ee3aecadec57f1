// Stand-in for the StartApp SDK: the targeting sent with an ad request.
package com.startapp.android.publish.common.model;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.SDKAdPreferences;

public class AdPreferences {
    public void setGender(SDKAdPreferences.Gender gender) {
    }

    public void setAge(int age) {
    }

    public void setLatitude(double latitude) {
    }

    public void setLongitude(double longitude) {
    }

    public void setTestMode(boolean testMode) {
    }

    public void setKeywords(String keywords) {
    }

    public void setType(Ad.AdType type) {
    }
}
