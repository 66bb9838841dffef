/*
 * PmaNetworkError subtype for an inaccessible network, so handlers of the general network error
 * also catch it. The no-argument and cause-only constructors use the no-network default message.
 */
package com.wellevik.exceptions;

public class PmaNoNetworkError extends PmaNetworkError {

    private final static String DEFAULT_ERROR_MESSAGE = "WelleVik cannot continue as network is inaccessible.";

    public PmaNoNetworkError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaNoNetworkError(String detailMessage) {
        super(detailMessage);
    }

    public PmaNoNetworkError(Throwable throwable) {
        this(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaNoNetworkError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
