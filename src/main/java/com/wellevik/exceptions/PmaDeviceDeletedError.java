/*
 * PmaNetworkError subtype whose default message says the device was deleted from the server, so
 * handlers of the general network error also catch it. Cause-only construction keeps that message.
 */
package com.wellevik.exceptions;

public class PmaDeviceDeletedError extends PmaNetworkError {

    private final static String DEFAULT_ERROR_MESSAGE = "WelleVik cannot continue as this device was" +
            " deleted from WelleVik server.";

    public PmaDeviceDeletedError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaDeviceDeletedError(String detailMessage) {
        super(detailMessage);
    }

    public PmaDeviceDeletedError(Throwable throwable) {
        this(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaDeviceDeletedError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
