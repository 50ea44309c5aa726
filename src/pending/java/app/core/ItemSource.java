package app.core;

/**
 * A listener that also exposes a value through invoke.
 */
public interface ItemSource extends BaseListener {
    Object invoke();
}
