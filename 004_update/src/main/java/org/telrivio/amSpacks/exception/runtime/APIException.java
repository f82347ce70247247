package org.telrivio.amSpacks.exception.runtime;

/**
 * A call with arguments that cannot be used.
 */
public class APIException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public APIException(String message) {
        super(message);
    }
}
