/*
 * Immutable value pairing a time in seconds with a key string, with equality and hashing over both
 * fields.
 */
package app.core;

public final class KeyEvent2 {
   public final double timeSec;
   public final String key;

   public KeyEvent2(double timeSec, String key) {
      this.timeSec = timeSec;
      this.key = key;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof KeyEvent2)) {
         return false;
      } else {
         KeyEvent2 otherEvent = (KeyEvent2)other;
         // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
         // equals consistent with the bit-based hashCode below.
         if (Double.compare(this.timeSec, otherEvent.timeSec) != 0) {
            return false;
         } else {
            return UtilsKt.areEqual(this.key, otherEvent.key);
         }
      }
   }

   @Override
   public final int hashCode() {
      long bits = Double.doubleToLongBits(this.timeSec);
      // Folds the 64 time bits into an int by XORing the high and low halves, then adds the key's
      // hash.
      return this.key.hashCode() + ((int)(bits ^ bits >>> 32)) * 31;
   }

   @Override
   public final String toString() {
      return "KeyEvent(timeSec=" + this.timeSec + ", key=" + this.key + ")";
   }
}
