/*
 * Immutable value holding a label string with its language and a float scale.
 */
package app.core;

public final class LocalizedLabel {
   public final float scale;
   public final String label;
   public final String language;

   public LocalizedLabel(String language, String label, float scale) {
      this.language = language;
      this.label = label;
      this.scale = scale;
   }
}
