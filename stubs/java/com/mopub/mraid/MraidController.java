// Stand-in for the MoPub SDK (an ad network): drives a shown MRAID ad; holds its report.
package com.mopub.mraid;

import com.mopub.common.AdReport;

public class MraidController {

    private final AdReport adReport;

    public MraidController(AdReport adReport) {
        this.adReport = adReport;
    }
}
