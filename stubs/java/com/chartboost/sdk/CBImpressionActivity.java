// Stand-in for the Chartboost SDK: the activity that would show an impression (the stand-in draws nothing).
package com.chartboost.sdk;

import android.app.Activity;

public class CBImpressionActivity extends Activity {
}
