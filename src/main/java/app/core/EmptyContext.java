/*
 * Int type tag with two shared instances, DEFAULT (type 0) and EMPTY (type 1). Type 1 hashes to 0
 * and prints a fixed name; any other type falls back to Object's identity hashCode and toString.
 */
package app.core;

import java.io.Serializable;

public final class EmptyContext implements Serializable {
   public final int type;
   public static final EmptyContext DEFAULT = new EmptyContext(0);
   public static final EmptyContext EMPTY = new EmptyContext(1);

   public EmptyContext(final int type) {
      this.type = type;
   }

   @Override
   public int hashCode() {
      switch (this.type) {
         case 1:
            return 0;
         default:
            return super.hashCode();
      }
   }

   @Override
   public String toString() {
      switch (this.type) {
         case 1:
            return "EmptyCoroutineContext";
         default:
            return super.toString();
      }
   }
}
