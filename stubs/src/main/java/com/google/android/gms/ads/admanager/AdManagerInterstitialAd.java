// A stand-in for Google Mobile Ads' AdManagerInterstitialAd (an ad service, not rebuilt here):
// load fetches nothing and reports through its callback on the main thread, as the ad view does.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;

public class AdManagerInterstitialAd {

    private AdManagerInterstitialAd() {
    }

    /**
     * The ad unit id and request are ignored; the outcome rests on the connection alone.
     */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            final AdManagerInterstitialAdLoadCallback callback) {
        final LoadAdError error = AdManagerAdView.loadError(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) callback.onAdLoaded(new AdManagerInterstitialAd());
            else callback.onAdFailedToLoad(error);
        });
    }
}
