// Stand-in for the Smaato SDK: the activity a video ad plays in.
package com.smaato.soma.video;

import android.app.Activity;

public class VASTAdActivity extends Activity {
    public VASTView vastView;
}
