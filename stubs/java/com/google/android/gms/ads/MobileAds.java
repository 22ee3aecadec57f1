// Stand-in for the Google Mobile Ads SDK: hands out the one rewarded video ad, which loads when its ad unit id is non-empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    /** The reward that a watched rewarded video grants; a test may set it. */
    public static String rewardType = "coins";
    public static int rewardAmount = 10;

    private static RewardedVideoAd rewardedVideoAd;

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new SharedRewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    private static final class SharedRewardedVideoAd implements RewardedVideoAd {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(final String adUnitId, AdRequest request) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loaded = adUnitId != null && !adUnitId.isEmpty();
                    if (listener == null) {
                        return;
                    }
                    if (loaded) {
                        listener.onRewardedVideoAdLoaded();
                    } else {
                        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        /**
         * Nothing plays, and a load is not required: the stub posts opened, started, completed,
         * rewarded and closed at once to the listener held when show was called, so a destroy
         * after show does not stop them; the reward uses rewardType and rewardAmount as they stand
         * at that call.
         */
        @Override
        public void show() {
            loaded = false;
            final RewardedVideoAdListener l = listener;
            final RewardItem reward = new RewardItem() {
                private final String type = rewardType;
                private final int amount = rewardAmount;

                @Override
                public String getType() {
                    return type;
                }

                @Override
                public int getAmount() {
                    return amount;
                }
            };
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (l == null) {
                        return;
                    }
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoStarted();
                    l.onRewardedVideoCompleted();
                    l.onRewarded(reward);
                    l.onRewardedVideoAdClosed();
                }
            });
        }

        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void destroy(Context context) {
            loaded = false;
            listener = null;
        }
    }
}
