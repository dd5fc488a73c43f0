/*
 * An IOException whose cause is attached through initCause, so code that catches IOException still
 * reaches the underlying exception through getCause.
 */
package app.core;

import java.io.IOException;

/**
 * An {@link IOException} with additional constructors.
 */
public final class AppIOException extends IOException {

  private static final long serialVersionUID = 1;

  public AppIOException(String message) {
    super(message);
  }

  public AppIOException(String message, Throwable cause) {
    super(message);
    initCause(cause);
  }

  public AppIOException(Throwable cause) {
    initCause(cause);
  }
}
