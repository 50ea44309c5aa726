package app.core;

/**
 * What a clicked choice does when it is picked (ClickDispatcher kind 0 calls it on click).
 */
public interface PickAction {
    void pick();
}
