package org.telrivio.amSpacks.exception;

/**
 * A failure while making, reading or applying an update.
 */
public class AMSpacksException extends Exception {

    private static final long serialVersionUID = 1L;

    public AMSpacksException(String message) {
        super(message);
    }

    public AMSpacksException(String message, Throwable cause) {
        super(message, cause);
    }
}
