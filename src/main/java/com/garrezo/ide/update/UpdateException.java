/*
 * Checked exception for update failures. UpdateChecker.prepareDirectories wraps cleanup failures
 * in it with the original exception as cause, and @SneakyThrows lets it pass without a throws
 * clause.
 */
package com.garrezo.ide.update;

/**
 * Exception for IDE Update-related activities
 * 
 *
 */
public class UpdateException extends Exception {


    private static final long serialVersionUID = 1L;


    public UpdateException() {}

    public UpdateException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public UpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    public UpdateException(String message) {
        super(message);
    }

    public UpdateException(Throwable cause) {
        super(cause);
    }


}
