/*
 * Shared two-argument function that adds the int values of two Numbers; for example, apply(2, 3L)
 * gives 5. Wider values are truncated by intValue, and the sum wraps on overflow.
 */
package app.core;

public final class PlusFunction extends ActionCallback3 implements BinaryFunction {
    public static final PlusFunction INSTANCE = new PlusFunction();

    public PlusFunction() {
        super(2, int.class, "plus", "plus(I)I");
    }

    @Override
    public final Object apply(Object number, Object number2) {
        return ((Number) number).intValue() + ((Number) number2).intValue();
    }
}
