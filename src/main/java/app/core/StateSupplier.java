/*
 * Supplies actions and values for a CategoryPanel through one ItemSource, picked by the int kind.
 * Kinds 0, 3, 5 and any kind above 7 run the panel's callbacks, and 4 and 6 focus the selected
 * tab; these return MediaHelper.UNIT. Kinds 1, 2 and 7 return the grid's top padding, the selected
 * index and the tab views.
 */
package app.core;

public final class StateSupplier implements ItemSource {
   public final int field;
   public final CategoryPanel entry;

   public StateSupplier(CategoryPanel entry, int i) {
      this.field = i;
      this.entry = entry;
   }

   @Override
   public final Object invoke() {
      switch(this.field) {
         case 0:
            this.entry.callbacks.invoke();
            return MediaHelper.UNIT;
         case 1:
            return this.entry.grid.getPaddingTop();
         case 2:
            return this.entry.selectedIndex;
         case 3:
            this.entry.callbacks.invoke();
            return MediaHelper.UNIT;
         case 4:
            this.entry.focusSelectedTab();
            return MediaHelper.UNIT;
         case 5:
            this.entry.callbacks.invoke();
            return MediaHelper.UNIT;
         case 6:
            this.entry.focusSelectedTab();
            return MediaHelper.UNIT;
         case 7:
            return this.entry.tabViews;
         default:
            this.entry.callbacks.invoke();
            return MediaHelper.UNIT;
      }
   }
}
