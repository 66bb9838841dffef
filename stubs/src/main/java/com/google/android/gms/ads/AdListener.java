// A stand-in for Google Mobile Ads' AdListener (an ad service, not rebuilt here): the callbacks
// that the stand-in ad view reports a load to.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
