package app.core;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A click on an order chip does what the OK key does (KeyNavListener5 type 2): the first click
 * marks the chip as moving, a click on the moving chip ends the move and reports a copy of the
 * order, a click on another chip moves the mark there.
 */
public final class OrderChipClickListener implements View.OnClickListener {
    public final ReorderGridLayout grid;
    public final LinearLayout chip;
    public final MutableInt selection;
    public final ValueTransform onChange;
    public final ArrayList currentOrder;
    public final ArrayList otherKeys;

    public OrderChipClickListener(ReorderGridLayout grid, LinearLayout chip, MutableInt selection, ValueTransform onChange, ArrayList currentOrder, ArrayList otherKeys) {
        this.grid = grid;
        this.chip = chip;
        this.selection = selection;
        this.onChange = onChange;
        this.currentOrder = currentOrder;
        this.otherKeys = otherKeys;
    }

    @Override
    public final void onClick(View view) {
        int index = this.grid.indexOfChild(this.chip);
        if (this.selection.value == index) {
            this.selection.value = -1;
            this.onChange.invoke(CollectionsKt.toList(this.currentOrder));
        } else {
            this.selection.value = index;
        }
        this.grid.updateItemStyles();
    }
}
