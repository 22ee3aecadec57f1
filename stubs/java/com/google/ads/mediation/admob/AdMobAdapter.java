// Stand-in for the Google Mobile Ads SDK: the key of AdMob's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
