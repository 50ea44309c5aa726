package app.core;

import android.view.View;

/**
 * Focus of a key-mapping row (kind 2): a focused row becomes the selected one; on every change the
 * two refreshes held (row styles, the action list) run.
 */
public final class IndexedFocusListener implements View.OnFocusChangeListener {
    public final int index;
    public final int kind;
    public final MutableInt selection;
    public final ValueHolder refreshA;
    public final ValueHolder refreshB;

    public IndexedFocusListener(int index, int kind, MutableInt selection, ValueHolder refreshA, ValueHolder refreshB) {
        this.index = index;
        this.kind = kind;
        this.selection = selection;
        this.refreshA = refreshA;
        this.refreshB = refreshB;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            selection.value = index;
        }
        ((ItemSource) refreshA.value).invoke();
        ((ItemSource) refreshB.value).invoke();
    }
}
