/*
 * Wraps a TrackRenderer together with a TrackGroup and forwards almost every call to the delegate
 * unchanged. The few calls that deal in Formats translate between the group's format positions and
 * the delegate's indexes, so callers get Formats instead of bare numbers. getConfig returns the
 * wrapped group itself rather than asking the delegate. Equality and hashing combine both parts,
 * so two wrappers are interchangeable only when they hold equal delegates and equal groups.
 */
package app.core;

import androidx.media3.exoplayer.source.chunk.MediaChunkIterator;

import androidx.media3.exoplayer.source.chunk.Chunk;

import androidx.media3.common.TrackGroup;

import androidx.media3.common.Format;


import java.util.List;

public final class ForwardingTrackSelection implements TrackRenderer {
  public final TrackGroup trackGroup;

  public final TrackRenderer delegate;

  public ForwardingTrackSelection(TrackRenderer trSelection, TrackGroup trGroup) {
    this.delegate = trSelection;
    this.trackGroup = trGroup;
  }

  /**
   * Two-step lookup: the delegate turns the index into a group position via getBufferedCount, then
   * the group returns the Format stored there.
   */
  @Override
  public final Format getFormat(int index) {
    return trackGroup.getFormat(delegate.getBufferedCount(index));
  }

  @Override
  public final int getRemainingCount(int index) {
    return delegate.getRemainingCount(index);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ForwardingTrackSelection)) {
      return false;
    }
    ForwardingTrackSelection other = (ForwardingTrackSelection) obj;
    return delegate.equals(other.delegate) && trackGroup.equals(other.trackGroup);
  }

  @Override
  public final int indexOfFormat(Format format) {
    // Reverse of the lookup: the group finds the format's position, and the delegate's
    // getRemainingCount converts that position into the returned index.
    return delegate.getRemainingCount(trackGroup.indexOf(format));
  }

  @Override
  public final int getWriteIndex() {
    return delegate.getWriteIndex();
  }

  @Override
  public final int hashCode() {
    // Equivalent to 31*(17*31 + group hash) + delegate hash, since 527 is 17*31; it mixes the same
    // two fields that equals compares.
    return delegate.hashCode() + ((trackGroup.hashCode() + 527) * 31);
  }

  @Override
  public final int getReadIndex() {
    return delegate.getReadIndex();
  }

  @Override
  public final Object getOwner() {
    return delegate.getOwner();
  }

  @Override
  public final Format getLastFormat() {
    // The delegate's read index is used directly as a position in the group.
    return trackGroup.getFormat(delegate.getReadIndex());
  }

  @Override
  public final int getSize() {
    return delegate.getSize();
  }

  @Override
  public final void setSpeed(float speed) {
    delegate.setSpeed(speed);
  }

  @Override
  public final int length() {
    return delegate.length();
  }

  @Override
  public final TrackGroup getConfig() {
    return trackGroup;
  }

  @Override
  public final void configure(long first, long second, long third, List list, MediaChunkIterator[] iterators) {
    delegate.configure(first, second, third, list, iterators);
  }

  @Override
  public final void setEnabled(boolean enabled) {
    delegate.setEnabled(enabled);
  }

  @Override
  public final void reset() {
    delegate.reset();
  }

  @Override
  public final void release() {
    delegate.release();
  }

  @Override
  public final boolean readSample(long timeUs, Chunk chunk, List list) {
    return delegate.readSample(timeUs, chunk, list);
  }

  @Override
  public final boolean hasSample(int index, long timeMs) {
    return delegate.hasSample(index, timeMs);
  }

  @Override
  public final void flush() {
    delegate.flush();
  }

  @Override
  public final int seekIndex(long timeUs, List list) {
    return delegate.seekIndex(timeUs, list);
  }

  @Override
  public final void clear() {
    delegate.clear();
  }

  @Override
  public final int getBufferedCount(int index) {
    return delegate.getBufferedCount(index);
  }

  @Override
  public final boolean skipTo(int index, long timeMs) {
    return delegate.skipTo(index, timeMs);
  }
}
