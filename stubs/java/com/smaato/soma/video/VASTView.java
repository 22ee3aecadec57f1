// Stand-in for the Smaato SDK: the view that plays a video ad and holds its listeners.
package com.smaato.soma.video;

import android.content.Context;
import android.view.View;

public class VASTView extends View {
    private final VASTAd vastAd;
    private final boolean rewardedVideo;
    private VASTAdListener vastAdListener;
    private RewardedVideoListener rewardedVideoListener;

    public VASTView(Context context, VASTAd vastAd, boolean rewardedVideo) {
        super(context);
        this.vastAd = vastAd;
        this.rewardedVideo = rewardedVideo;
    }

    public VASTAd getVastAd() {
        return vastAd;
    }

    public boolean isRewardedVideo() {
        return rewardedVideo;
    }

    public VASTAdListener getVastAdListener() {
        return vastAdListener;
    }

    public void setVastAdListener(VASTAdListener listener) {
        this.vastAdListener = listener;
    }

    public RewardedVideoListener getRewardedVideoListener() {
        return rewardedVideoListener;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.rewardedVideoListener = listener;
    }
}
