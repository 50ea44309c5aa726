package app.core;

/**
 * A view that draws its own focus look; FocusChangeListener forwards focus changes to it.
 */
public interface FocusStateView {
    void setFocusedState(boolean focused);
}
