package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of an action list: its container, radio mark, label and action index; the speed-boost
 * row (action 8) also has the two arrows and the value view of its speed control (null on other
 * rows).
 */
public final class ActionRow {
   public final LinearLayout container;
   public final View radio;
   public final TextView label;
   public final int action;
   public final ImageView speedTriangleLeft;
   public final ImageView speedTriangleRight;
   public final TextView speedValueView;

   public ActionRow(final LinearLayout container, final View radio, final TextView label, final int action) {
      this(container, radio, label, action, null, null, null);
   }

   public ActionRow(LinearLayout container, View radio, TextView label, int action, ImageView speedTriangleLeft, ImageView speedTriangleRight, TextView speedValueView) {
      this.container = container;
      this.radio = radio;
      this.label = label;
      this.action = action;
      this.speedTriangleLeft = speedTriangleLeft;
      this.speedTriangleRight = speedTriangleRight;
      this.speedValueView = speedValueView;
   }

   @Override
   public final boolean equals(final Object other) {
      // All seven fields take part; the views are compared through areEqual, the action by value.
      if (this == other) {
         return true;
      } else if (!(other instanceof ActionRow)) {
         return false;
      }
      ActionRow row = (ActionRow) other;
      return UtilsKt.areEqual(this.container, row.container) && UtilsKt.areEqual(this.radio, row.radio)
            && UtilsKt.areEqual(this.label, row.label) && this.action == row.action
            && UtilsKt.areEqual(this.speedTriangleLeft, row.speedTriangleLeft)
            && UtilsKt.areEqual(this.speedTriangleRight, row.speedTriangleRight)
            && UtilsKt.areEqual(this.speedValueView, row.speedValueView);
   }

   @Override
   public final int hashCode() {
      // container, radio and label must be non-null; the three speed views may be null and hash as 0.
      int result = ((this.container.hashCode() * 31 + this.radio.hashCode()) * 31 + this.label.hashCode()) * 31 + this.action;
      result = result * 31 + (this.speedTriangleLeft == null ? 0 : this.speedTriangleLeft.hashCode());
      result = result * 31 + (this.speedTriangleRight == null ? 0 : this.speedTriangleRight.hashCode());
      return result * 31 + (this.speedValueView == null ? 0 : this.speedValueView.hashCode());
   }

   @Override
   public final String toString() {
      return "ActionRow(container=" + this.container + ", radio=" + this.radio + ", label=" + this.label + ", action=" + this.action
            + ", speedTriangleLeft=" + this.speedTriangleLeft + ", speedTriangleRight=" + this.speedTriangleRight + ", speedValueView=" + this.speedValueView + ")";
   }
}
