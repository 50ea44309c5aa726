/*
 * Class whose single shared instance is created at class load.
 */
package app.core;

public final class InstanceHolder {
   public static final InstanceHolder INSTANCE;

   static {
      INSTANCE = new InstanceHolder();
   }
}
