/*
 * Shared two-argument function that adds its arguments as ints. For example, apply(2, 3.9)
 * truncates 3.9 to 3 and returns 5, and a sum past Integer.MAX_VALUE wraps around.
 */
package app.core;

public final class PlusOperator extends ActionCallback3 implements BinaryFunction {
    public static final PlusOperator INSTANCE = new PlusOperator();

    public PlusOperator() {
        super(2, int.class, "plus", "plus(I)I");
    }

    @Override // app.core.BinaryFunction
    public final Object apply(Object obj, Object obj2) {
        return Integer.valueOf(((Number) obj).intValue() + ((Number) obj2).intValue());
    }
}
