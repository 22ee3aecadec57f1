// Stand-in for the Chartboost SDK: errors of impressions and clicks.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        NO_AD_FOUND
    }

    public enum CBClickError {
    }
}
