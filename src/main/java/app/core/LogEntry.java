package app.core;

/**
 * One line of the player's log overlay: its text and the colour it is drawn in (one of
 * LogOverlay's COLOR_* values, which the overlay's lines list maps to a message style).
 */
public final class LogEntry {
    public final String text;
    public final int kind;

    public LogEntry(String text, int kind) {
        this.text = text;
        this.kind = kind;
    }
}
