// Stand-in for the Vungle SDK: play options.
package com.vungle.warren;

public class AdConfig {
    public void setBackButtonImmediatelyEnabled(boolean enabled) {
    }

    public void setAutoRotate(boolean autoRotate) {
    }

    public void setMuted(boolean muted) {
    }
}
