package app.core;

import app.core.zk;

/**
 * The message carries errorCode; the format and recoverable flag are kept for the handler.
 */
public final class AudioTrackWriteException extends Exception {
  public final int errorCode;

  public final zk format;

  public final boolean recoverable;

  public AudioTrackWriteException(int errorCode, zk format, boolean recoverable) {
    super(StringUtil.concatInt("AudioTrack write failed: ", errorCode));
    this.recoverable = recoverable;
    this.errorCode = errorCode;
    this.format = format;
  }
}
