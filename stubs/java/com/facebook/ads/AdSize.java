// Stand-in for the Facebook Audience Network SDK: a banner's size.
package com.facebook.ads;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
