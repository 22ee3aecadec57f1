// Stand-in for the MoPub SDK (an ad network): a native ad; only its presence is checked.
package com.mopub.nativeads;

public class NativeAd {
}
