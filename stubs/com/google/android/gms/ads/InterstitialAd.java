package com.google.android.gms.ads;

import android.util.Log;

/** Stand-in for the interstitial ad service (an ad service, not rebuilt): it serves no ads. */
public class InterstitialAd {
    /**
     * This only logs, where the library's shows a loaded ad full screen.
     */
    public void show() {
        Log.d("InterstitialAd", "no ad to show");
    }
}
