package com.wellevik.exceptions;

/**
 * Root of every WelleVik error. It extends RuntimeException, so callers need not declare it, and
 * a lone cause keeps this default message.
 */
public class WelleVikError extends RuntimeException {

    private final static String DEFAULT_ERROR_MESSAGE = "WelleVik encountered an unrecoverable error.";

    public WelleVikError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public WelleVikError(String detailMessage) {
        super(detailMessage);
    }

    public WelleVikError(Throwable throwable) {
        this(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public WelleVikError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
