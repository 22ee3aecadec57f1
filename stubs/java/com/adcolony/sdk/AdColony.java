// Stand-in for the AdColony SDK: fills a zone when its id is non-empty; nothing is drawn or sent.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    /** The reward that a shown ad grants; a test may set it. */
    public static AdColonyReward reward = new AdColonyReward("credits", 10);

    static final Handler handler = new Handler(Looper.getMainLooper());
    static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return appId != null;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (zoneId != null && !zoneId.isEmpty()) {
                    listener.onRequestFilled(new AdColonyInterstitial(listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            }
        });
        return true;
    }
}
