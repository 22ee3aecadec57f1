// Stand-in for the Smaato SDK: the user targeting sent with a video request.
package com.smaato.soma.internal.requests.settings;

public final class UserSettings {
    public enum Gender {
        MALE, FEMALE
    }

    public void setAge(int age) {
    }

    public void setUserGender(Gender gender) {
    }

    public void setKeywordList(String keywords) {
    }

    public void setLatitude(double latitude) {
    }

    public void setLongitude(double longitude) {
    }
}
