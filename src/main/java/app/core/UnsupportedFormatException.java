package app.core;

/**
 * Checked exception whose message names the PCM format that was not handled.
 */
public final class UnsupportedFormatException extends Exception {
   public UnsupportedFormatException(PcmFormat inputFormat) {
      super("Unhandled input format: " + inputFormat);
   }
}
