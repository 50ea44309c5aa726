package app.core;

/**
 * A function of one argument (Kotlin's Function1 under the app's name).
 */
public interface ValueTransform {
    Object invoke(Object value);
}
