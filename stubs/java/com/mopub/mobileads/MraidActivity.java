// Stand-in for the MoPub SDK (an ad network): the activity of an MRAID interstitial.
package com.mopub.mobileads;

import com.mopub.mraid.MraidController;

public class MraidActivity extends BaseInterstitialActivity {

    private MraidController mraidController;
}
