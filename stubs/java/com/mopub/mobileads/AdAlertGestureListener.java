// Stand-in for the MoPub SDK (an ad network): the gesture listener that holds the shown ad's report.
package com.mopub.mobileads;

import com.mopub.common.AdReport;

public class AdAlertGestureListener {

    private final AdReport adReport;

    public AdAlertGestureListener(AdReport adReport) {
        this.adReport = adReport;
    }
}
