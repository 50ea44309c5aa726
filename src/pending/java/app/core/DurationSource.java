/*
 * A `DelegatingSource` over a `SeekMap` that reports its duration from the `ProgressivePeriod`.
 * The value is read on every call rather than captured once.
 */
package app.core;

import androidx.media3.extractor.SeekPoint;

import androidx.media3.extractor.SeekMap;

public final class DurationSource extends DelegatingSource {
  public final ProgressivePeriod source;

  public DurationSource(ProgressivePeriod source, SeekMap seekMap) {
    super(seekMap);
    this.source = source;
  }

  @Override
  public long getDurationUs() {
    return source.durationUs;
  }
}
