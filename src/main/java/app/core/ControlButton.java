/*
 * Immutable value pairing an icon id and a label with two ItemSource values, one for long press
 * and one for the action. equals compares all four fields, icon by value and the rest through
 * UtilsKt.areEqual. hashCode and toString cover the same four fields in the same order.
 */
package app.core;

public final class ControlButton {
   public final int icon;
   public final String label;
   public final ItemSource longPress;
   public final ItemSource action;

   public ControlButton(int icon, String label, ItemSource longPress, ItemSource action) {
      this.icon = icon;
      this.label = label;
      this.longPress = longPress;
      this.action = action;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
    	  return true;
      }
      if (!(other instanceof ControlButton)) {
    	  return false;
      }
      ControlButton o = (ControlButton) other;
      if (icon != o.icon) {
    	  return false;
      }
      if (!UtilsKt.areEqual(label, o.label)) {
    	  return false;
      }
      if (!UtilsKt.areEqual(longPress, o.longPress)) {
    	  return false;
      }
      if (!UtilsKt.areEqual(action, o.action)) {
    	  return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      // Folds icon, label, longPress and action in that order with multiplier 31; a null longPress
      // adds 0.
      return (DrawableUtils.mixHash(icon * 31, 31, label)
              + (longPress == null ? 0 : longPress.hashCode()))
              * 31
              + action.hashCode();
   }

   @Override
   public final String toString() {
      return "ControlButton(icon=" + icon
              + ", label=" + label
              + ", longPress=" + longPress
              + ", action=" + action + ")";
   }
}
