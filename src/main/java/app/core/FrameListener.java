package app.core;

import androidx.media3.common.Format;

import android.media.MediaFormat;

/**
 * Receives two timestamps, the format and the decoder media format of a video frame.
 */
public interface FrameListener {

  /**
   * Going by the parameter names, presentation time is in microseconds and release time in
   * nanoseconds.
   */
  void onVideoFrame(
      long presentationTimeUs,
      long releaseTimeNs,
      Format format,
      MediaFormat mediaFormat);
}
