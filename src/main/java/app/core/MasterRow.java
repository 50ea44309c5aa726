/*
 * Immutable holder for one row's views (cell layout, label, lock icon and value cell) plus two
 * optional integers, gesture and region. equals, hashCode and toString all cover the six fields,
 * so two holders wrapping the same views and numbers compare equal and hash alike.
 */
package app.core;


import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MasterRow {
    public final LinearLayout cell;
    public final Integer gesture;
    public final TextView label;
    public final ImageView lockView;
    public final Integer region;
    public final CurrentValueCell valueCell;

    public MasterRow(LinearLayout linearLayout, TextView textView, ImageView imageView, CurrentValueCell currentValueCell, Integer num, Integer num2) {
        this.cell = linearLayout;
        this.label = textView;
        this.lockView = imageView;
        this.valueCell = currentValueCell;
        this.gesture = num;
        this.region = num2;
    }

    @Override
    public final boolean equals(Object obj) {
        // Identity short-circuits; otherwise the fields are compared one by one with
        // UtilsKt.areEqual, stopping at the first difference.
        if (this != obj) {
            if (obj instanceof MasterRow) {
                MasterRow masterRow = (MasterRow) obj;
                if (!UtilsKt.areEqual(this.cell, masterRow.cell)) {
                    return false;
                }
                if (!UtilsKt.areEqual(this.label, masterRow.label)) {
                    return false;
                }
                if (!UtilsKt.areEqual(this.lockView, masterRow.lockView)) {
                    return false;
                }
                if (!UtilsKt.areEqual(this.valueCell, masterRow.valueCell)) {
                    return false;
                }
                if (!UtilsKt.areEqual(this.gesture, masterRow.gesture)) {
                    return false;
                }
                if (!UtilsKt.areEqual(this.region, masterRow.region)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = 0;
        // cell and label are dereferenced directly, so both must be non-null for hashing; the
        // other four contribute 0 when null.
        int i2 = this.cell.hashCode() * 31;
        int i3 = (i2 + this.label.hashCode()) * 31;
        ImageView imageView = this.lockView;
        int i4 = (i3 + (imageView != null ? imageView.hashCode() : 0)) * 31;
        CurrentValueCell currentValueCell = this.valueCell;
        int i5 = (i4 + (currentValueCell != null ? currentValueCell.hashCode() : 0)) * 31;
        Integer num = this.gesture;
        int i6 = (i5 + (num != null ? num.hashCode() : 0)) * 31;
        Integer num2 = this.region;
        if (num2 != null) {
            i = num2.hashCode();
        }
        // Uses the usual multiply-by-31 fold, and int overflow simply wraps. With a cell hash of
        // 1, a label hash of 2 and every other field null, the steps give 31, 1023, 31713, 983103
        // and then 30476193.
        return i6 + i;
    }

    @Override
    public final String toString() {
        return "MasterRow(cell=" + this.cell + ", label=" + this.label + ", lockView=" + this.lockView + ", valueCell=" + this.valueCell + ", gesture=" + this.gesture + ", region=" + this.region + ")";
    }
}
