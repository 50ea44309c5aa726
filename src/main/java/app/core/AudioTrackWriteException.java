/*
 * Checked exception for a failed AudioTrack write, carrying the error code (also put into the
 * message), the Format being written, and whether recovery is possible.
 */
package app.core;

import androidx.media3.common.Format;


public final class AudioTrackWriteException extends Exception {
  public final int errorCode;

  public final Format format;

  public final boolean recoverable;

  public AudioTrackWriteException(int errorCode, Format format, boolean recoverable) {
    super(StringUtil.concatInt("AudioTrack write failed: ", errorCode));
    this.recoverable = recoverable;
    this.errorCode = errorCode;
    this.format = format;
  }
}
