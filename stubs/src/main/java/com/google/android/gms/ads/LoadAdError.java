// A stand-in for Google Mobile Ads' LoadAdError (an ad service, not rebuilt here): the code of a
// failed load (0 internal error, 1 invalid request, 2 network error, 3 no fill).
package com.google.android.gms.ads;

public final class LoadAdError {

    private final int code;

    public LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
