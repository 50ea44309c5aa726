/*
 * Value holder for the three views of a cell, compared field by field. container and label are
 * used in hashCode without null checks, while lockView may be null.
 */
package app.core;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MasterCell {
    public final LinearLayout container;
    public final TextView label;
    public final ImageView lockView;

    /**
     * The parameter order differs from the field order: the image comes first, then the container,
     * then the label.
     */
    public MasterCell(ImageView imageView, LinearLayout linearLayout, TextView textView) {
        this.container = linearLayout;
        this.label = textView;
        this.lockView = imageView;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MasterCell)) {
            return false;
        }
        MasterCell other = (MasterCell) obj;
        // UtilsKt.areEqual is used for each field, so two cells are equal only when all three view
        // references compare equal.
        if (!UtilsKt.areEqual(this.container, other.container)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.label, other.label)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.lockView, other.lockView)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is ((container * 31) + label) * 31 + lock hash, where a null lockView adds 0.
        int hashCode = this.container.hashCode();
        int hashCode2 = (this.label.hashCode() + (hashCode * 31)) * 31;
        ImageView imageView = this.lockView;
        return hashCode2 + (imageView == null ? 0 : imageView.hashCode());
    }

    @Override
    public final String toString() {
        return "MasterCell(container=" + this.container + ", label=" + this.label + ", lockView=" + this.lockView + ")";
    }
}
