/*
 * Wraps several Playback members, each tagged with a list of type ints, and presents them as one
 * Playback. offer keeps re-offering loading info to the members that are furthest behind until
 * none accepts. getDuration is the minimum of the members' known durations, and getPosition
 * prefers the minimum among members tagged 1, 2 or 4, caching that value. setPosition forwards to
 * every wrapper, and isReady holds when any member is ready. Long.MIN_VALUE marks an unknown
 * value, both from a member and from the set itself.
 */
package app.core;

import androidx.media3.exoplayer.LoadingInfo;

import java.util.Arrays;
import java.util.List;

/**
 * 实现了属于{@link Playback} 的 {@link DelegatingSelector}s 的集合。
 *
 * <p>提供了多个播放单元同步操作的方法。
 */
public final class CompositeTrackSet implements Playback {
  public final ArrayImmutableList tracks;

  public long cachedPosition;


  public CompositeTrackSet(List<Playback> trackSets,
                           List<List<Integer>> trackSetTypes) {
    // Wrappers are collected in an array that starts at 4 slots and grows; the two input lists
    // must be the same length.
    ActionDispatcher.checkNonNegative("initialCapacity", 4);
    Object[] elements = new Object[4];
    Assertions.checkArgument(trackSets.size() == trackSetTypes.size());
    int count = 0;
    for (int i = 0; i < trackSets.size(); i++) {
      DelegatingSelector track = new DelegatingSelector(trackSets.get(i), trackSetTypes.get(i));
      int newCount = count + 1;
      // grow the backing array when it is full
      if (elements.length < newCount) {
        elements = Arrays.copyOf(elements, CapacityPolicy.expandedCapacity(elements.length, newCount));
      }
      elements[count] = track;
      count = newCount;
    }
    tracks = ImmutableList.fromArray(count, elements);
    // Long.MIN_VALUE + 1 serves as the "no position cached yet" marker, kept apart from
    // Long.MIN_VALUE.
    cachedPosition = -9223372036854775807L;
  }

  @Override
  public boolean offer(LoadingInfo loadingInfo) {
    boolean needsSync = false;
    boolean result = false;

    // As long as some member accepts, the minimum duration is recomputed and the laggards are
    // offered again. The loop stops once a round accepts nothing or the set duration becomes
    // unknown.
    do {
      long syncDuration = getDuration();
      if (syncDuration == Long.MIN_VALUE) {
        break;
      }

      needsSync = false;
      for (int i = 0; i < tracks.length; i++) {
        long duration = ((DelegatingSelector) tracks.get(i)).delegate.getDuration();
        // Offers to members at the minimum duration or at or behind the playback position; with
        // durations 5 s and 8 s and the position at 6 s, only the 5 s member gets it.
        boolean isSyncPoint =
            duration != Long.MIN_VALUE && duration <= loadingInfo.playbackPositionUs;
        if (duration == syncDuration || isSyncPoint) {
          needsSync |= ((DelegatingSelector) tracks.get(i)).delegate.offer(loadingInfo);
        }
      }
      result |= needsSync;
    }
    while (needsSync);

    return result;
  }

  @Override
  public long getPosition() {
    long latencieCorrectedPosition = Long.MAX_VALUE;
    long position = Long.MAX_VALUE;
    for (int i = 0; i < tracks.length; i++) {
      DelegatingSelector track = (DelegatingSelector) tracks.get(i);
      long trackPosition = track.delegate.getPosition();
      // Only members tagged 1, 2 or 4 set and refresh the cached position.
      boolean hasLatency = track.immutableList.contains(1)
          || track.immutableList.contains(2)
          || track.immutableList.contains(4);
      if (hasLatency && trackPosition != Long.MIN_VALUE) {
        latencieCorrectedPosition = Math.min(latencieCorrectedPosition, trackPosition);
      }
      if (trackPosition != Long.MIN_VALUE) {
        position = Math.min(position, trackPosition);
      }
    }
    if (latencieCorrectedPosition != Long.MAX_VALUE) {
      cachedPosition = latencieCorrectedPosition;
      return latencieCorrectedPosition;
    }
    // When no tagged member reports a position, the last cached tagged value wins over the plain
    // minimum once one has been seen.
    if (position != Long.MAX_VALUE) {
      if (cachedPosition != -9223372036854775807L) {
        return cachedPosition;
      } else {
        return position;
      }
    } else {
      return Long.MIN_VALUE;
    }
  }

  @Override
  public void setPosition(long position) {
    for (int i = 0; i < tracks.length; i++) {
      ((DelegatingSelector) tracks.get(i)).setPosition(position);
    }
  }

  @Override
  public boolean isReady() {
    for (int i = 0; i < tracks.length; i++) {
      // Any single ready member makes the whole set ready; an empty set is not ready.
      if (((DelegatingSelector) tracks.get(i)).delegate.isReady()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public long getDuration() {
    long duration = Long.MAX_VALUE;
    for (int i = 0; i < tracks.length; i++) {
      long ownDuration = ((DelegatingSelector) tracks.get(i)).delegate.getDuration();
      if (ownDuration != Long.MIN_VALUE) {
        duration = Math.min(duration, ownDuration);
      }
    }
    // If every member is unknown, or the set is empty, the result is Long.MIN_VALUE.
    return duration != Long.MAX_VALUE ? duration : Long.MIN_VALUE;
  }

}
