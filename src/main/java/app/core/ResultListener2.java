package app.core;

/**
 * A main-screen tab page that styles its own tabs after where the focus is: the main screen
 * reports each change of the focused region.
 */
public interface ResultListener2 {
    void onResult(ActiveRegion activeRegion);
}
