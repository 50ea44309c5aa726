package app.core;

public interface Refreshable {
    /**
     * Interface fields are static and final, so every user shares this one SharedAction built with
     * 22.
     */
    SharedAction DEFAULT = new SharedAction(22);

    void refresh();

    void reset();
}
