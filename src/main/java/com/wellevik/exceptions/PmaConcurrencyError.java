/*
 * Unchecked WelleVik error for concurrency failures. The no-argument and cause-only constructors
 * use the default message, which advises calling each manager from one thread; a supplied detail
 * message replaces it.
 */
package com.wellevik.exceptions;

public class PmaConcurrencyError extends WelleVikError {

    private final static String DEFAULT_ERROR_MESSAGE = "WelleVik encountered a concurrency error." +
            " It is a good idea to make calls to a specific WelleVik manager from a single thread.";

    public PmaConcurrencyError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaConcurrencyError(String detailMessage) {
        super(detailMessage);
    }

    public PmaConcurrencyError(Throwable throwable) {
        this(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaConcurrencyError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
