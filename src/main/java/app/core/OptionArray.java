/*
 * Holds a varargs array of TimedQueue options in a single field.
 */
package app.core;

public final class OptionArray {
   public final TimedQueue[] options;

   public OptionArray(final TimedQueue... options) {
      this.options = options;
   }
}
