/*
 * Immutable snapshot of time, duration, offset, speed and volume copied from a
 * PlaybackWindowBuilder, with value equality over all five fields.
 */
package app.core;

public final class PlaybackWindow {
   public final long durationUs;

   public final long offsetUs;

   public final long timeUs;

   static {
      new PlaybackWindowBuilder().build();
      FingerprintRegistry.keyFor(0);
      FingerprintRegistry.keyFor(1);
      FingerprintRegistry.keyFor(2);
      FingerprintRegistry.keyFor(3);
      FingerprintRegistry.keyFor(4);
   }

   public final float speed;
   public final float volume;

   public PlaybackWindow(PlaybackWindowBuilder builder) {
      this.timeUs = builder.timeUs;
      this.durationUs = builder.durationUs;
      this.offsetUs = builder.offsetUs;
      this.speed = builder.speed;
      this.volume = builder.volume;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof PlaybackWindow)) {
         return false;
      } else {
         PlaybackWindow other = (PlaybackWindow)obj;
         // Floats are compared with == and !=, so 0.0 equals -0.0, and a NaN speed or volume makes
         // a window unequal to every instance but itself.
         return this.timeUs != other.timeUs ? false : (this.durationUs != other.durationUs ? false : (this.offsetUs != other.offsetUs ? false : (this.speed != other.speed ? false : this.volume == other.volume)));
      }
   }

   @Override
   public final int hashCode() {
      long timeUs = this.timeUs;
      long durationUs = this.durationUs;
      long offsetUs = this.offsetUs;
      float speed = this.speed;
      // Standard 31-multiplier hash in which each long folds its high 32 bits into the low ones
      // through x ^ x >>> 32. A zero float of either sign contributes 0, which matches equals
      // treating 0.0 and -0.0 as equal.
      int result = ((((int) (timeUs ^ timeUs >>> 32) * 31 + (int) (durationUs ^ durationUs >>> 32)) * 31 + (int) (offsetUs ^ offsetUs >>> 32)) * 31
            + (speed != 0.0F ? Float.floatToIntBits(speed) : 0)) * 31;
      float volume = this.volume;
      return result + (volume != 0.0F ? Float.floatToIntBits(volume) : 0);
   }
}
