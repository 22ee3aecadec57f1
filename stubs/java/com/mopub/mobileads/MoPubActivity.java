// Stand-in for the MoPub SDK (an ad network): the activity of an HTML interstitial.
package com.mopub.mobileads;

public class MoPubActivity extends BaseInterstitialActivity {
}
