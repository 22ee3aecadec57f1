// Stand-in for the MoPub SDK (an ad network): the in-app browser activity a clicked ad opens.
package com.mopub.common;

import android.app.Activity;

public class MoPubBrowser extends Activity {
}
