/*
 * Unchecked WelleVik error for internal failures. The no-argument and cause-only constructors use
 * the generic internal-error message, and the others carry the caller's detail text.
 */
package com.wellevik.exceptions;

public class PmaInternalError extends WelleVikError {

    private final static String DEFAULT_ERROR_MESSAGE = "WelleVik encountered an internal error.";

    public PmaInternalError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaInternalError(String detailMessage) {
        super(detailMessage);
    }

    public PmaInternalError(Throwable throwable) {
        this(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaInternalError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
