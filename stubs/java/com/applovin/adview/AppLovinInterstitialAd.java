// Stand-in for the AppLovin SDK: its show reports displayed, video began and ended (fully watched), then hidden.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    /**
     * sdk and context are ignored here.
     */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;
            private AppLovinAdVideoPlaybackListener playbackListener;
            private AppLovinAd shownAd;

            // The click listener is dropped here, so no click is ever reported, unlike the real
            // dialog.
            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
            }

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                displayListener = listener;
            }

            @Override
            public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
                playbackListener = listener;
            }

            @Override
            public void showAndRender(final AppLovinAd ad) {
                shownAd = ad;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (displayListener != null) {
                            displayListener.adDisplayed(ad);
                        }
                        if (playbackListener != null) {
                            playbackListener.videoPlaybackBegan(ad);
                            // The stub always reports 100 percent viewed and fully watched.
                            playbackListener.videoPlaybackEnded(ad, 100, true);
                        }
                        dismiss();
                    }
                });
            }

            @Override
            public boolean isShowing() {
                return shownAd != null;
            }

            @Override
            public void dismiss() {
                AppLovinAd ad = shownAd;
                shownAd = null;
                if (ad != null && displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        };
    }
}
