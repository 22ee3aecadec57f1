// Stand-in for the AdColony SDK: a filled ad; show reports opened, the reward, then closed.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Unlike the real SDK, this show displays nothing; opened, reward and closed run back to back.
     */
    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        final AdColonyInterstitial ad = this;
        AdColony.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(ad);
                if (AdColony.rewardListener != null) {
                    AdColony.rewardListener.onReward(AdColony.reward);
                }
                listener.onClosed(ad);
            }
        });
        return true;
    }

    public boolean destroy() {
        expired = true;
        return true;
    }
}
