package app.core;

import android.media.AudioTimestamp;
import android.media.AudioTrack;

/**
 * Holds an {@link AudioTrack} together with the timestamp state read from it.
 */
public final class AudioTrackTimestamp {

  public final AudioTimestamp timestamp;
  public final AudioTrack track;

  public long resumeTime;
  public long lastWriteTime;
  public boolean timestampValid;
  public long lastNanoTime;
  public long lastPosition;

  /**
   * The timestamp object is created once per instance. All timing fields start at zero and
   * timestampValid starts false.
   */
  public AudioTrackTimestamp(AudioTrack track) {
    this.track = track;
    this.timestamp = new AudioTimestamp();
  }
}
