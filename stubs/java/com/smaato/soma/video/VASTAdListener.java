// Stand-in for the Smaato SDK: video ad callbacks.
package com.smaato.soma.video;

public interface VASTAdListener {
    void onReadyToShow();

    void onWillShow();

    void onWillClose();

    void onWillOpenLandingPage();

    void onFailedToLoadAd();
}
