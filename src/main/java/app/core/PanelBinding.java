/*
 * Dispatches to one ContentGridPanel action chosen by index: 0 and 2 call sidebarListener, 1 and 3
 * call dataSource, each returning MediaHelper.UNIT. Any other index returns the grid's current top
 * padding as an Integer.
 */
package app.core;

   public final class PanelBinding implements ItemSource {
      public final int index;
      public final ContentGridPanel panel;

      public PanelBinding(ContentGridPanel panel, int index) {
         this.index = index;
         this.panel = panel;
      }

      @Override
      public final Object invoke() {
         switch(this.index) {
         case 0:
            this.panel.sidebarListener.invoke();
            return MediaHelper.UNIT;
         case 1:
            this.panel.dataSource.invoke();
            return MediaHelper.UNIT;
         case 2:
            this.panel.sidebarListener.invoke();
            return MediaHelper.UNIT;
         case 3:
            this.panel.dataSource.invoke();
            return MediaHelper.UNIT;
         default:
            return Integer.valueOf(this.panel.grid.getPaddingTop());
         }
      }
   }
