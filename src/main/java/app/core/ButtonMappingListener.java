package app.core;

/**
 * Passes a picker row's chosen index on to the row's listener (kind 6, the only kind the
 * settings builder uses).
 */
public final class ButtonMappingListener implements ValueTransform {
    public final ValueTransform target;
    public final int kind;

    public ButtonMappingListener(ValueTransform target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object index) {
        return this.target.invoke(index);
    }
}
