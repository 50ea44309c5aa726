package app.core;

/**
 * Empty marker interface that declares no methods.
 */
public interface MarkerInterface2 {
}
