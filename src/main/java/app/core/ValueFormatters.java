package app.core;

/**
 * Value-to-text formatters of the settings rows. Kind 10, the adjust rows' default, shows the
 * value as it stands.
 */
public final class ValueFormatters implements ValueTransform {
    public final int kind;

    public ValueFormatters(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        return String.valueOf(value);
    }
}
