/*
 * Decoder buffer that adds a timestamp, a skipped-output count and a skip flag; clear resets these
 * along with the base state.
 */
package app.core;

import androidx.media3.decoder.Buffer;

public abstract class SkippableBuffer extends Buffer {
   public long timeUs;
   public int skippedOutputBufferCount;
   public boolean shouldBeSkipped;

   public abstract void release();

   @Override
   public void clear() {
      super.clear();
      timeUs = 0L;
      skippedOutputBufferCount = 0;
      shouldBeSkipped = false;
   }
}
