// Stand-in for the MoPub SDK (an ad network): the base of the full-screen ad activities, holding the ad's report.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.AdReport;

public abstract class BaseInterstitialActivity extends Activity {

    private AdReport adReport;
}
