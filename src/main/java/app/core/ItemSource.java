package app.core;

/**
 * A function of no arguments that returns a value (Kotlin's Function0 under the app's name).
 */
public interface ItemSource extends BaseListener {
    Object invoke();
}
