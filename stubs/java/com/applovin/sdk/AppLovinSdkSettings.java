// Stand-in for the AppLovin SDK: settings; the stand-in has no use for them.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setTestAdsEnabled(boolean testAdsEnabled) {
    }
}
