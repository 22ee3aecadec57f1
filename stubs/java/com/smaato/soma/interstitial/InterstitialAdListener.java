// Stand-in for the Smaato SDK: interstitial callbacks.
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
}
