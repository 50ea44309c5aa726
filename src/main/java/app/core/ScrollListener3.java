/*
 * Base class with empty scroll and scroll-state callbacks, so subclasses override only the ones
 * they need.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ScrollListener3 {
    public void onScrolled(RecyclerView recyclerView, int i) {
    }

    public void onStateChanged(RecyclerView recyclerView, int i) {
    }
}
