package app.core;

/**
 * A function of one argument (Kotlin's Function1 under the app's name). It is also an
 * {@link ActionFunction}, the same function under the name some callers use.
 */
public interface ValueTransform extends ActionFunction {
    @Override
    Object invoke(Object value);
}
