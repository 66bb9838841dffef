/*
 * Unchecked WelleVik error for Google Mobile Services failures. The no-argument and cause-only
 * constructors use the default GMS message, and the others carry the caller's text.
 */
package com.wellevik.exceptions;

public class PmaGmsError extends WelleVikError {

    private final static String DEFAULT_ERROR_MESSAGE = "WelleVik encountered a Google Mobile Services (GMS) error.";

    public PmaGmsError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaGmsError(String detailMessage) {
        super(detailMessage);
    }

    public PmaGmsError(Throwable throwable) {
        this(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaGmsError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
