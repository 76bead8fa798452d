// Stand-in for the Google Mobile Ads SDK interstitial (com.google.android.gms.ads.InterstitialAd):
// no ad service is reachable, so no ad ever loads, isLoaded() stays false and the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final Context context;
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the SDK, this throws no IllegalStateException when the unit id is unset.
     */
    public void loadAd(AdRequest request) {
        // no ad service: nothing loads
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // never loaded, so nothing to show
    }
}
