package app.core;

/**
 * Holds the listener that hears which control-bar entry was picked; DispatchTask2 kind 7 hands
 * it the entry.
 */
public final class ListenerHolder {

    /** Hears the picked entry. */
    public interface Listener {
        void onItem(MenuEntry entry);
    }

    public final Listener listener;

    public ListenerHolder(Listener listener) {
        this.listener = listener;
    }
}
