/*
 * Configures a leanback grid layout manager as a column grid. The constructor sets orientation 1
 * and wires the alignment axes. It then reads focus-out flags, item spacing and gravity from one
 * styled attribute set, and reads column width and column count from a second set. The setters
 * change the manager's fields and request a new layout.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;

import androidx.leanback.widget.GridLayoutManager;

import java.lang.reflect.Field;

public abstract class ColumnGridLayout extends RecyclerSelection {
    public int getNumColumns() {
        GridLayoutManager gridLayoutManager = this.gridManager;
        // A zero S falls back to T, the value written by setNumColumns.
        int i = gridLayoutManager.S;
        if (i != 0) {
            return i;
        }
        return gridLayoutManager.T;
    }

    public void setColumnWidth(TypedArray attributes) {
        // The column width changes only when attribute 0 is present, so a missing value keeps the
        // manager's current width.
        if (attributes.peekValue(0) != null) {
            setColumnWidth(attributes.getLayoutDimension(0, 0));
        }
    }

    public void setNumColumns(int numColumns) {
        GridLayoutManager gridLayoutManager = this.gridManager;
        // Negative counts are rejected before T is touched.
        if (numColumns < 0) {
            gridLayoutManager.getClass();
            throw new IllegalArgumentException();
        }
        gridLayoutManager.T = numColumns;
        requestLayout();
    }

    public void setColumnWidth(int width) {
        GridLayoutManager gridLayoutManager = this.gridManager;
        gridLayoutManager.getClass();
        // Only non-negative widths and -2 are accepted; for example, -1 throws.
        if (width >= 0 || width == -2) {
            gridLayoutManager.J = width;
            requestLayout();
            return;
        }
        throw new IllegalArgumentException(StringUtil.concatInt("Invalid row height: ", width));
    }

    public ColumnGridLayout(Context context) {
        super(context);
        GridLayoutManager gridLayoutManager = this.gridManager;
        gridLayoutManager.getClass();
        // Switch the layout manager to orientation 1 and point the alignment axes at it
        gridLayoutManager.s = 1;
        gridLayoutManager.t = OrientationSupport.create(gridLayoutManager, 1);
        AlignmentAxes windowAxes = gridLayoutManager.W;
        AlignmentAxis firstAxis = (AlignmentAxis) windowAxes.firstAxis;
        AlignmentAxis secondAxis = (AlignmentAxis) windowAxes.secondAxis;
        windowAxes.mainAxis = firstAxis;
        windowAxes.crossAxis = secondAxis;
        ItemAxes itemAxes = gridLayoutManager.X;
        itemAxes.getClass();
        itemAxes.mainAxis = (ItemAxis) itemAxes.firstAxis;
        gridLayoutManager.C |= 0x100;
        TypedArray attributes = context.obtainStyledAttributes(null, StyleableIds.ATTRIBUTES_PRIMARY);
        boolean focusOutFront = attributes.getBoolean(4, false);
        boolean focusOutEnd = attributes.getBoolean(3, false);
        gridLayoutManager = this.gridManager;
        // The mask 0x1800 first clears bits 2048 and 4096, so each flag is set or cleared from the
        // attribute instead of being OR-ed onto the old value.
        gridLayoutManager.C = (focusOutFront ? 2048 : 0) | gridLayoutManager.C & ~0x1800 | (focusOutEnd ? 4096 : 0);
        // The side focus-out flags default to true, unlike the front and end flags, which default
        // to false.
        boolean focusOutSideStart = attributes.getBoolean(6, true);
        boolean focusOutSideEnd = attributes.getBoolean(5, true);
        gridLayoutManager = this.gridManager;
        gridLayoutManager.C = (focusOutSideStart ? 8192 : 0) | gridLayoutManager.C & ~0x6000 | (focusOutSideEnd ? 16384 : 0);
        // Attribute 2 takes priority, with attribute 8 as the fallback and then 0. The orientation
        // is 1 here, so the value fills O and P.
        int verticalSpacing = attributes.getDimensionPixelSize(2, attributes.getDimensionPixelSize(8, 0));
        if (gridLayoutManager.s == 1) {
            gridLayoutManager.O = verticalSpacing;
            gridLayoutManager.P = verticalSpacing;
        } else {
            gridLayoutManager.O = verticalSpacing;
            gridLayoutManager.Q_2 = verticalSpacing;
        }
        gridLayoutManager = this.gridManager;
        // The same fallback scheme applies with attributes 1 and 7; with orientation 1, the else
        // branch stores the value in N and Q_2.
        int horizontalSpacing = attributes.getDimensionPixelSize(1, attributes.getDimensionPixelSize(7, 0));
        if (gridLayoutManager.s == 0) {
            gridLayoutManager.N = horizontalSpacing;
            gridLayoutManager.P = horizontalSpacing;
        } else {
            gridLayoutManager.N = horizontalSpacing;
            gridLayoutManager.Q_2 = horizontalSpacing;
        }
        if (attributes.hasValue(0)) {
            setGravity(attributes.getInt(0, 0));
        }
        attributes.recycle();
        int[] secondaryAttributes = StyleableIds.ATTRIBUTES_SECONDARY;
        TypedArray columnAttributes = context.obtainStyledAttributes(null, secondaryAttributes);
        Field field = Reflection.field;
        // Attribute data is saved only on API 29 and later, where the platform method for it
        // exists.
        if (Build.VERSION.SDK_INT >= 29) {
            ViewAttributes.saveAttributeData(this, context, secondaryAttributes, null, columnAttributes, 0, 0);
        }
        setColumnWidth(columnAttributes);
        // The column count defaults to 1 when attribute 1 is absent.
        setNumColumns(columnAttributes.getInt(1, 1));
        columnAttributes.recycle();
    }
}
