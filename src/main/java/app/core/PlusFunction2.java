/*
 * A single shared two-argument function that adds two Numbers as ints and returns the boxed sum.
 */
package app.core;

public final class PlusFunction2 extends ActionCallback3 implements BinaryFunction {
    public static final PlusFunction2 PLUS = new PlusFunction2();

    public PlusFunction2() {
        super(2, Integer.TYPE, "plus", "plus(I)I");
    }

    @Override // app.core.BinaryFunction
    public final Object apply(Object left, Object right) {
        // int addition wraps on overflow, so Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE, and
        // for Double arguments intValue drops the fraction.
        return Integer.valueOf(((Number) right).intValue() + ((Number) left).intValue());
    }
}
