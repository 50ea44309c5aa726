package app.core;

/**
 * A mutable boolean that lambdas and callbacks share (Kotlin's Ref.BooleanRef under the app's
 * name). It starts false.
 */
public final class Flag implements java.io.Serializable {
    public boolean value;

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
