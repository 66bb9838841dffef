/*
 * Unchecked WelleVik error for an application manifest that does not meet a feature's
 * requirements. The default message is used by the no-argument and cause-only constructors, and
 * tells the developer to check the manifest.
 */
package com.wellevik.exceptions;

public class PmaManifestError extends WelleVikError {

    private final static String DEFAULT_ERROR_MESSAGE = "WelleVik encountered an invalid application" +
            " Manifest. Make sure that your application Manifest complies with WelleVik feature's requirements.";

    public PmaManifestError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaManifestError(String detailMessage) {
        super(detailMessage);
    }

    public PmaManifestError(Throwable throwable) {
        this(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaManifestError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
