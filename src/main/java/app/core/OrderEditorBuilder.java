package app.core;

import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds an order editor: a ReorderGridLayout of chips, one per shown key (all labelled keys
 * except the hidden ones) in the saved order. The rebuild action goes into editorRef so
 * SettingsPanel.addOrderEditor's handle can redraw it; onChange gets each new order.
 */
public final class OrderEditorBuilder implements ItemSource {
    public final ValueHolder editorRef;
    public final SettingsPanel panel;
    public final Map allLabels;
    public final Set hiddenKeys;
    public final List currentOrder;
    public final ValueTransform onChange;
    public final int kind;

    public OrderEditorBuilder(ValueHolder editorRef, SettingsPanel panel, Map allLabels, Set hiddenKeys, List currentOrder, ValueTransform onChange, int kind) {
        this.editorRef = editorRef;
        this.panel = panel;
        this.allLabels = allLabels;
        this.hiddenKeys = hiddenKeys;
        this.currentOrder = currentOrder;
        this.onChange = onChange;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        SettingsPanel2 host = this.panel.getHost();
        MutableInt selection = new MutableInt();
        selection.value = -1;
        ArrayList working = new ArrayList();
        ArrayList saved = new ArrayList(this.currentOrder);
        LinkedHashSet shown = new LinkedHashSet(this.allLabels.keySet());
        shown.removeAll(this.hiddenKeys);
        int gap = (int) (8 * host.density);
        int slop = ViewConfiguration.get(host.getContext()).getScaledTouchSlop();
        ReorderGridLayout grid = new ReorderGridLayout(gap, gap, selection, SettingsPanel.Companion.accentColor(), host, slop, working, saved, this.onChange, host.getContext());
        DeferredSettingsAction rebuild = new DeferredSettingsAction(selection, grid, working, saved, shown, this.allLabels, host, this.onChange, this.panel);
        this.editorRef.value = rebuild;
        rebuild.invoke();
        this.panel.container.addView(grid);
        return MediaHelper.UNIT;
    }
}
