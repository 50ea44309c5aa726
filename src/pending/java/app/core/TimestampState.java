/*
 * Mutable timing state with a released flag, a counter, and one buffer slot each for video and
 * audio.
 */
package app.core;

public final class TimestampState {
  public boolean released;
  public int count;
  public BufferSlot videoBuffer = new BufferSlot();
  public BufferSlot audioBuffer = new BufferSlot();
  // Long.MIN_VALUE + 1
  public long startTimeUs = -9223372036854775807L;
}
