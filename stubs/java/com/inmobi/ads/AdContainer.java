// Stand-in for the InMobi SDK: the type of the ad container a banner holds.
package com.inmobi.ads;

public interface AdContainer {
}
