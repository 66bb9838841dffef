// A stand-in for Google Mobile Ads' AdSize (an ad service, not rebuilt here).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
