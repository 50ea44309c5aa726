package app.core;

/**
 * Declares no members of its own; everything comes from AppUtilsKt.
 */
public abstract class ScreenAdapterBase extends AppUtilsKt {
}
