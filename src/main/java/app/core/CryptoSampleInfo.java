/*
 * Mutable holder pairing a reusable MediaCodec.CryptoInfo with sample index, count, flags and
 * timestamp.
 */
package app.core;

import android.media.MediaCodec;

public final class CryptoSampleInfo {
  public int count;

  public final MediaCodec.CryptoInfo cryptoInfo = new MediaCodec.CryptoInfo();
  public int flags;
  public int index;
  public long timestampUs;
}
