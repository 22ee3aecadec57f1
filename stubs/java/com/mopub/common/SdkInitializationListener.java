// Stand-in for the MoPub SDK (an ad network): the type of MoPub.initializeSdk's listener.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
