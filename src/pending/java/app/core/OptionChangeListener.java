package app.core;

/**
 * A one-argument function told apart by kind. Kind 14: true when the value is null (the predicate
 * a filter uses to drop the nulls a mapping left).
 */
public final class OptionChangeListener implements ValueTransform {
    public final int kind;

    public OptionChangeListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            default:
                return value == null;
        }
    }
}
