package app.core;

public final class MediaCodecQueryException extends Exception {
  /**
   * Wraps the cause under a fixed message.
   */
  public MediaCodecQueryException(Exception exc) {
    super("Failed to query underlying media codecs", exc);
  }
}
