/*
 * Immutable pair of ints, both fixed by the constructor.
 */
package app.core;

public final class IntPair2 {
   public final int first;
   public final int second;

   public IntPair2(int first, int second){
      this.first = first;
      this.second = second;
   }
}
