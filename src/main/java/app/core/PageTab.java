/*
 * Seven constants in a fixed order that ordinal() and values() follow.
 */
package app.core;

public enum PageTab {
    SETTINGS,
    EPISODES,
    COMMENTS,
    UP,
    RELATED,
    MEMBERS,
    CHAPTERS;

    PageTab() {
    }
}
