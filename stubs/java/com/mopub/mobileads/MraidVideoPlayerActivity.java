// Stand-in for the MoPub SDK (an ad network): the activity that plays a VAST video; its intent extras carry the VastVideoConfig.
package com.mopub.mobileads;

import android.app.Activity;

public class MraidVideoPlayerActivity extends Activity {
}
