package app.core;

/**
 * A named request option with the value used when a request does not set it. Options are equal
 * when their keys are.
 */
public final class Option {
    public final String key;
    public final Object defaultValue;

    public Option(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static Option of(String key, Object defaultValue) {
        return new Option(key, defaultValue);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Option) {
            return this.key.equals(((Option) obj).key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public final String toString() {
        return "Option{key='" + this.key + "'}";
    }
}
