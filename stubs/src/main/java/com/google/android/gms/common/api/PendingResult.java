// A stand-in for Google Play services' PendingResult: a result that is already there when the
// stand-in location API returns it.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    /**
     * Returns at once, whatever the timeout.
     */
    public R await(long time, TimeUnit unit) {
        return mResult;
    }
}
