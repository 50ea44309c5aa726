package app.core;

/**
 * The settings handed to the backup export panel (ScreenAdapter's config). The panel keeps it and
 * nothing reads a member of it; nothing in the program builds a ScreenAdapter yet.
 */
public interface PanelConfig {
}
