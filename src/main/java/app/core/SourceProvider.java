/*
 * Exposes a single accessor that returns a ReleaseGuard.
 */
package app.core;

public interface SourceProvider {
    ReleaseGuard getSource();

}
