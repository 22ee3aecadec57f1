// Stand-in for the AppLovin SDK: answers a load on the main looper, with an ad when the SDK key is non-empty, else no fill (204).
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    private final String sdkKey;

    AppLovinAdService(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sdkKey != null && !sdkKey.isEmpty()) {
                    listener.adReceived(new AppLovinAd() {
                        @Override
                        public AppLovinAdSize getType() {
                            return size;
                        }
                    });
                } else {
                    listener.failedToReceiveAd(204);
                }
            }
        });
    }
}
