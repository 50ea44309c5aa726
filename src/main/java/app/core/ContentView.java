package app.core;

import android.view.View;

/**
 * Contract for a content page the host attaches, refreshes, resets and releases. Its root comes
 * from getView.
 */
public interface ContentView extends ResultCallback6 {
    void attach();

    boolean isLoading();

    boolean isPlaying();

    boolean isVisible();

    void release();

    /** Loads the page's content again. */
    void refresh();

    /** Puts the focus into the page's content; false when it has nothing to take it. */
    boolean requestInitialFocus();

    View getView();

    /** Back inside the page: true when the page used it (left a sub-list, closed a menu). */
    boolean handleBack();

    void reset();

    void setContentTopPadding(int padding);
}
