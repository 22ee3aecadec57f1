// Stand-in for the MoPub SDK (an ad network): watches the gestures on an ad's web view.
package com.mopub.mobileads;

public class ViewGestureDetector {

    private final AdAlertGestureListener adAlertGestureListener;

    public ViewGestureDetector(AdAlertGestureListener adAlertGestureListener) {
        this.adAlertGestureListener = adAlertGestureListener;
    }
}
