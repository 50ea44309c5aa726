package app.core;

/**
 * A loaded resource that can do its first-use work (such as preparing a bitmap to draw) before it
 * is shown.
 */
public interface Initializable {
    void initialize();
}
