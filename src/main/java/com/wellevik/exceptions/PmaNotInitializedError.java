/*
 * Unchecked WelleVik error whose default message says WelleVik must be initialized before use.
 * Only the detail-message constructors replace that text, and a lone cause keeps it.
 */
package com.wellevik.exceptions;

public class PmaNotInitializedError extends WelleVikError {

    private final static String DEFAULT_ERROR_MESSAGE = "WelleVik needs to be initialized, before being used.";

    public PmaNotInitializedError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaNotInitializedError(String detailMessage) {
        super(detailMessage);
    }

    public PmaNotInitializedError(Throwable throwable) {
        this(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaNotInitializedError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
