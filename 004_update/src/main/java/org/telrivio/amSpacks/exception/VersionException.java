package org.telrivio.amSpacks.exception;

/**
 * A version that is missing or does not fit.
 */
public class VersionException extends AMSpacksException {

    private static final long serialVersionUID = 1L;

    public VersionException(String message) {
        super(message);
    }
}
