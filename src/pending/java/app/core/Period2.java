/*
 * Base for a period built from a `Format`, a non-empty sample list, a `TimedSource` and optional
 * streams. The constructor copies the samples into an `ImmutableList` and makes the streams
 * unmodifiable, using an empty list for null. It gets `mediaPeriod` from the source and derives
 * `durationUs` from the source's times.
 */
package app.core;

import androidx.media3.common.Format;

import java.util.Collections;

import java.math.RoundingMode;
import java.util.List;

public abstract class Period2 {
  public final Format id;
  public final ImmutableList samples;
  public final RangedUri mediaPeriod;
  public final long durationUs;
  public final List streams;

  public Period2(Format id, List samples, TimedSource source, List streams) {
    Assertions.checkArgument(!samples.isEmpty());
    this.id = id;
    this.samples = ImmutableList.copyOf(samples);
    this.streams = streams == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(streams);
    // `this` is handed to `getSource` before `durationUs` is assigned, so the source sees that
    // field still at 0.
    this.mediaPeriod = source.getSource(this);
    int sdkInt = Util.SDK_INT;
    // This computes `endTime` × 1,000,000 / `startTime`, rounded down. For example, `endTime`
    // 180000 and `startTime` 90000 give 2,000,000.
    this.durationUs = Util.scaleLargeTimestamp(source.endTime, 1_000_000L, source.startTime, RoundingMode.FLOOR);
  }

  public abstract String getUid();

  public abstract TimelineSpans getFormat();

  public abstract RangedUri getIndex();
}
