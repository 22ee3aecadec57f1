// Stand-in for the Smaato SDK: rewarded video callbacks.
package com.smaato.soma.video;

public interface RewardedVideoListener extends VASTAdListener {
    void onRewardedVideoStarted();

    void onFirstQuartileCompleted();

    void onSecondQuartileCompleted();

    void onThirdQuartileCompleted();

    void onRewardedVideoCompleted();
}
