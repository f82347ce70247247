package org.telrivio.amSpacks.exception;

/**
 * The list of updates could not be had.
 */
public class UpdateException extends AMSpacksException {

    private static final long serialVersionUID = 1L;

    public UpdateException(String message) {
        super(message);
    }
}
