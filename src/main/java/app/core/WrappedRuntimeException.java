package app.core;

/**
 * Unchecked exception carrying a throwable from code outside Glide as its cause.
 */
public final class WrappedRuntimeException extends RuntimeException {
   public WrappedRuntimeException(Throwable cause) {
      super("Unexpected exception thrown by non-Glide code", cause);
   }
}
