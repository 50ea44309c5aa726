package app.core;

/** One entry of the live player's control bar: its label and whether it has the bar's focus. */
public final class MenuEntry {
    public final String label;
    public final boolean selected;

    public MenuEntry(String label, boolean selected) {
        this.label = label;
        this.selected = selected;
    }
}
