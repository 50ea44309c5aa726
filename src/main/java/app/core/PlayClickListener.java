/*
 * Click handler for two ProfileView controls, chosen by the constructor's int. Value 0 turns on
 * the QR request; any other value opens the watch-history search, first switching to that tab when
 * another one is shown.
 */
package app.core;

import android.view.View;

public final class PlayClickListener implements View.OnClickListener {
   public final int field;
   public final ProfileView entry;

   public PlayClickListener(ProfileView entry, int i) {
      this.field = i;
      this.entry = entry;
   }

   @Override
   public final void onClick(View it) {
      switch(this.field) {
         case 0:
            this.entry.setQrRequesting(true);
            return;
         default:
            ProfileView profileView = this.entry;
            if (!UtilsKt.areEqual(profileView.currentTab, "watch_history")) {
               profileView.switchTab("watch_history");
            }

            HistoryView historyView = profileView.watchHistoryView;
            // watchHistoryView must be set before the click; otherwise throwUninitialized reports
            // it.
            if (historyView == null) {
               UtilsKt.throwUninitialized("watchHistoryView");
               throw null;
            }

            historyView.openSearchDialog();
            return;
      }
   }
}
