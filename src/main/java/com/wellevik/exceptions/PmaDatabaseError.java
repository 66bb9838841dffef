/*
 * Unchecked WelleVik error for database failures. Without a detail message, including when only a
 * cause is passed, the default text about an inaccessible or corrupt database is used.
 */
package com.wellevik.exceptions;

public class PmaDatabaseError extends WelleVikError {

    private final static String DEFAULT_ERROR_MESSAGE = "WelleVik encountered a database error." +
            " Possibly, database is inaccessible or corrupt.";

    public PmaDatabaseError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaDatabaseError(String detailMessage) {
        super(detailMessage);
    }

    public PmaDatabaseError(Throwable throwable) {
        this(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaDatabaseError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
