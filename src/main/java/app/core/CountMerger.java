package app.core;

import java.util.function.BiFunction;

/**
 * The remapping function FeedLoader hands to {@code Map.merge} when it counts dropped feed items
 * per type: each kind adds the old count and the new one through the {@code Int::plus} reference
 * of its feed source (0 column, 1 gallery, 2 misc, 3 video).
 */
public final class CountMerger implements BiFunction {
    public final int kind;

    public CountMerger(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object oldValue, Object value) {
        switch (kind) {
            case 0:
                return PlusFunction.INSTANCE.apply(oldValue, value);
            case 1:
                return PlusOperator.INSTANCE.apply(oldValue, value);
            case 2:
                return PlusFunction2.PLUS.apply(oldValue, value);
            default:
                return IntPlusFunction.plus.apply(oldValue, value);
        }
    }
}
