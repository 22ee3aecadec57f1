// Stand-in for the AdColony SDK: the reward of a shown ad.
package com.adcolony.sdk;

public class AdColonyReward {
    private final String name;
    private final int amount;

    public AdColonyReward(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getRewardName() {
        return name;
    }

    public int getRewardAmount() {
        return amount;
    }
}
