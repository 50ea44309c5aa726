package app.core;

/**
 * A listener that also exposes a value through getValue.
 */
public interface ItemSource extends BaseListener {
    Object getValue();
}
