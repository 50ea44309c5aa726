package app.core;

/**
 * A text prompt's callback side: DispatchTask2 kind 8 hands the entered text to its listener.
 */
public final class InputPrompt {

    /** Hears the entered text. */
    public interface Listener {
        void onInput(String text);
    }

    public final Listener listener;

    public InputPrompt(Listener listener) {
        this.listener = listener;
    }
}
