/*
 * Holds an int constant ZERO whose value is 0.
 */
package app.core;

public abstract class PlayerConstants {

   public static final int ZERO = 0;

   static {
      Math.pow(10.0, 6.0);
   }
}
