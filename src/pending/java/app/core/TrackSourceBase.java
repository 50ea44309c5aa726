package app.core;

import app.core.rP;

public interface TrackSourceBase extends Playback {
  /**
   * Each method that takes a position receives it as a long.
   */
  long j();

  void n(EventSink sink, long position);

  rP m();

  long r(long position);

  void q();

  long k(long position, RangeOffset offset);

  void s(long position);

  long d(TrackRenderer[] renderers, boolean[] rendererFlags, MediaStage[] stages, boolean[] stageFlags, long position);
}
