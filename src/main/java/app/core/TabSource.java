/*
 * Two-value enum distinguishing video content from dynamics content.
 */
package app.core;

public enum TabSource {
    VIDEOS,
    DYNAMICS;
    private TabSource() {
    }
}
