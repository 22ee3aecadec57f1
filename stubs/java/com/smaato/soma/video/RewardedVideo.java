// Stand-in for the Smaato SDK: a rewarded video ad; as Video, and it plays to completion.
package com.smaato.soma.video;

import android.content.Context;

public class RewardedVideo extends Video {
    private RewardedVideoListener rewardedListener;

    public RewardedVideo(Context context) {
        super(context);
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.rewardedListener = listener;
        this.listener = listener;
    }

    @Override
    void play() {
        rewardedListener.onRewardedVideoStarted();
        rewardedListener.onFirstQuartileCompleted();
        rewardedListener.onSecondQuartileCompleted();
        rewardedListener.onThirdQuartileCompleted();
        rewardedListener.onRewardedVideoCompleted();
    }
}
