/*
 * Unchecked WelleVik error for network failures and parent of the no-network and deleted-device
 * errors, so one catch covers all three. Cause-only construction keeps the default message.
 */
package com.wellevik.exceptions;

public class PmaNetworkError extends WelleVikError {

    private final static String DEFAULT_ERROR_MESSAGE = "WelleVik encountered a network error.";

    public PmaNetworkError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaNetworkError(String detailMessage) {
        super(detailMessage);
    }

    public PmaNetworkError(Throwable throwable) {
        this(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaNetworkError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
