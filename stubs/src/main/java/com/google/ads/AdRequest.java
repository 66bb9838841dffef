// A stand-in for the legacy Google Ads AdRequest (an ad service, not rebuilt here): only its
// error names.
package com.google.ads;

public final class AdRequest {

    public enum ErrorCode {
        INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL
    }

    private AdRequest() {
    }
}
