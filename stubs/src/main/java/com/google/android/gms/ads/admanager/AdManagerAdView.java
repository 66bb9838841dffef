// A stand-in for Google Mobile Ads' AdManagerAdView (an ad service, not rebuilt here): a plain
// view that fetches nothing. loadAd reports to the listener on the main thread: loaded while the
// device has a connection, else failed with code 2 (network error).
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerAdView extends View {

    private String adUnitId;
    private AdListener adListener;

    public AdManagerAdView(Context context) {
        super(context);
    }

    /**
     * The sizes are dropped in this stub; the real view keeps them to pick the ad's size.
     */
    public void setAdSizes(AdSize... adSizes) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request and ad unit id play no part here; only the connection, checked now, decides
     * which callback runs.
     */
    public void loadAd(AdManagerAdRequest request) {
        final LoadAdError error = loadError(getContext());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) return;
            if (error == null) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(error);
        });
    }

    /** A banner's size: the full width, 50dp high. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Math.round(50 * getResources().getDisplayMetrics().density));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    /** Null while the device has a connection, else the network error. */
    static LoadAdError loadError(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? null : new LoadAdError(2);
    }
}
