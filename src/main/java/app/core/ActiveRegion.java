package app.core;

/**
 * Which part of the main screen holds the focus: the sidebar, a tab page's own row of category
 * tabs, or the content below them.
 */
public enum ActiveRegion {
    SIDEBAR,
    TABS,
    CONTENT
}
