package app.core;

import androidx.media3.exoplayer.source.TrackGroupArray;

/**
 * A period of a media source (the copy of a media period): prepared through continueLoading, it
 * reports its track groups, takes the selected tracks and seeks. Method names are those its
 * implementers (ClippingPeriod, DeferredMediaPeriod) give them.
 */
public interface TrackSourceBase extends Playback {
  long getNextLoadPositionUs();

  void continueLoading(EventSink sink, long position);

  TrackGroupArray getTrackGroups();

  long reevaluateBuffer(long position);

  void discardBuffer();

  long seekToUs(long position, RangeOffset offset);

  void prepareAt(long position);

  long selectTracks(TrackRenderer[] renderers, boolean[] rendererFlags, MediaStage[] stages, boolean[] stageFlags, long position);
}
