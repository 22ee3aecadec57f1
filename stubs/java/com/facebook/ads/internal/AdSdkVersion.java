// Stand-in for the Facebook Audience Network SDK: the SDK's version, where older SDKs kept it.
package com.facebook.ads.internal;

public class AdSdkVersion {
    public static final String BUILD = com.facebook.ads.internal.settings.AdSdkVersion.BUILD;
}
