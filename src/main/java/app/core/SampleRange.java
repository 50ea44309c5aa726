/*
 * Immutable record that pairs a media format with a start offset and a size.
 */
package app.core;

import android.media.MediaFormat;

public final class SampleRange {

  public final MediaFormat format;
  public final long startOffset;
  public final long size;

  public SampleRange(MediaFormat format, long startOffset, long size) {
    this.format = format;
    this.startOffset = startOffset;
    this.size = size;
  }
}
