/*
 * Holds a reward's type and amount; the no-argument constructor leaves type null and amount zero.
 */
package com.galtalin.base.ads;

public class XmRewardItem {
    private String type;
    private int amount;

    public XmRewardItem() {
    }

    public XmRewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
