// Stand-in for the Google Mobile Ads SDK listener (com.google.android.gms.ads.AdListener);
// the ad stand-ins never load an ad, so they never call it.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded here; the SDK's listener also has failure, open and close callbacks.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
