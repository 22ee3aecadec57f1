// Stand-in for the MoPub SDK (an ad network): the activity of a rewarded MRAID ad.
package com.mopub.mobileads;

public class RewardedMraidActivity extends MraidActivity {
}
