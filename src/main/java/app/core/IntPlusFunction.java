/*
 * Binary function adding two Numbers as ints; the shared plus instance registers arity 2, name
 * plus and signature plus(I)I.
 */
package app.core;

public final class IntPlusFunction extends ActionCallback3 implements BinaryFunction {
   public static final IntPlusFunction plus = new IntPlusFunction();

   public IntPlusFunction() {
      super(2, Integer.TYPE, "plus", "plus(I)I");
   }

   @Override
   public final Object apply(Object p1, Object p2) {
      // intValue() truncates toward zero, so 2.9 and 3 give 5.
      int first = ((Number) p1).intValue();
      return ((Number) p2).intValue() + first;
   }
}
