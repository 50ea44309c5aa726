package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ActionRow {
   public final LinearLayout container;
   public final View radio;
   public final TextView label;
   public final int action;

   public ActionRow(final LinearLayout container, final View radio, final TextView label, final int action) {
      this.container = container;
      this.radio = radio;
      this.label = label;
      this.action = action;
   }

   @Override
   public final boolean equals(final Object other) {
      // All four fields take part; the views are compared through areEqual.
      if (this == other) {
         return true;
      } else if (!(other instanceof ActionRow)) {
         return false;
      } else {
         ActionRow row = (ActionRow)other;
         if (!UtilsKt.areEqual(this.container, row.container)) {
            return false;
         } else if (!UtilsKt.areEqual(this.radio, row.radio)) {
            return false;
         } else if (!UtilsKt.areEqual(this.label, row.label)) {
            return false;
         } else {
            return this.action == row.action;
         }
      }
   }

   @Override
   public final int hashCode() {
      // All three views must be non-null. Hashes a, b, c give ((a*31+b)*31+c)*31+action.
      return ((this.container.hashCode() * 31 + this.radio.hashCode()) * 31 + this.label.hashCode()) * 31 + this.action;
   }

   @Override
   public final String toString() {
      return "ActionRow(container=" + this.container + ", radio=" + this.radio + ", label=" + this.label + ", action=" + this.action + ")";
   }
}
