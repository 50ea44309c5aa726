package app.core;

/**
 * Order in which waiting loads start.
 */
public enum Priority {
    NORMAL
}
