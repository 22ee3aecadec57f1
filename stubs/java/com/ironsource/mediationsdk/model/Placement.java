// Stand-in for the IronSource SDK: the reward of a rewarded placement.
package com.ironsource.mediationsdk.model;

public final class Placement {
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
