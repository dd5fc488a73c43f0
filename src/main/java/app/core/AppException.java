/*
 * Wraps a backend request failure either as a message or around the underlying cause.
 */
package app.core;

/**
 * Failure of a request to the backend.
 */
public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }

    public AppException(Throwable cause) {
        super(cause);
    }
}
