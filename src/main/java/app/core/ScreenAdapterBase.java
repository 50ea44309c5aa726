package app.core;

/**
 * Declares no members of its own; everything comes from AppContextHolder.
 */
public abstract class ScreenAdapterBase extends AppContextHolder {
}
