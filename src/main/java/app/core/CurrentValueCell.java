package app.core;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Groups a row's container with its icon and label views, and gives them value-style equals,
 * hashCode and toString over all three.
 */
public final class CurrentValueCell {
   public final LinearLayout container;
   public final ImageView icon;
   public final TextView label;

   public CurrentValueCell(ImageView icon, LinearLayout container, TextView label) {
      this.container = container;
      this.icon = icon;
      this.label = label;
   }

   @Override
   public final boolean equals(Object other) {
      // Equal instances short-circuit to true. Otherwise the other object must be a
      // CurrentValueCell whose three fields all match through areEqual.
      if(this != other) {
         if(other instanceof CurrentValueCell) {
            CurrentValueCell cell = (CurrentValueCell)other;
            if(UtilsKt.areEqual(this.container, cell.container) && UtilsKt.areEqual(this.icon, cell.icon) && UtilsKt.areEqual(this.label, cell.label)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Combines the three hashes with multiplier 31 in the order container, icon, label. Every
      // field is dereferenced, so hashCode needs all three views to be non-null.
      int result = this.container.hashCode() * 31;
      int withIcon = (this.icon.hashCode() + result) * 31;
      return this.label.hashCode() + withIcon;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("CurrentValueCell(container=");
      builder.append(this.container);
      builder.append(", icon=");
      builder.append(this.icon);
      builder.append(", label=");
      builder.append(this.label);
      builder.append(")");
      return builder.toString();
   }
}
