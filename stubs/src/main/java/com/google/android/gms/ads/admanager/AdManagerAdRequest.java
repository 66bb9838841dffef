// A stand-in for Google Mobile Ads' AdManagerAdRequest (an ad service, not rebuilt here): a
// request carries nothing.
package com.google.android.gms.ads.admanager;

public final class AdManagerAdRequest {

    private AdManagerAdRequest() {
    }

    public static final class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
