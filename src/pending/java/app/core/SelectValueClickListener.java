package app.core;

import android.view.View;

/**
 * Click on a choice of a settings row (kind 2: a colour swatch): the value becomes the selected
 * one, the row's callback gets it, and the row's refresh held in refreshHolder redraws the marks
 * (as Enter does in KeyNavListener4).
 */
public final class SelectValueClickListener implements View.OnClickListener {
    public final MutableInt selected;
    public final int value;
    public final ValueTransform onSelect;
    public final ValueHolder refreshHolder;
    public final int kind;

    public SelectValueClickListener(MutableInt selected, int value, ValueTransform onSelect, ValueHolder refreshHolder, int kind) {
        this.selected = selected;
        this.value = value;
        this.onSelect = onSelect;
        this.refreshHolder = refreshHolder;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        selected.value = value;
        onSelect.invoke(Integer.valueOf(value));
        ItemSource refresh = (ItemSource) refreshHolder.value;
        if (refresh != null) {
            refresh.invoke();
        }
    }
}
