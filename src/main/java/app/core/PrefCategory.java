package app.core;

/**
 * The groups the settings are filed under, for export and import.
 */
public enum PrefCategory {
    PLAYBACK,
    DANMAKU,
    INTERFACE,
    OTHER,
    DEVELOPER
}
