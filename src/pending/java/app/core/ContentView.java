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

    void refresh();

    boolean hasContent();

    View getView();

    boolean isActive();

    void reset();

    void setContentTopPadding(int padding);
}
