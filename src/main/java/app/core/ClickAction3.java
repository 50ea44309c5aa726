package app.core;

import android.view.View;

/**
 * One click listener for several small views; kind picks the branch and target is the one value
 * the branch captured. A click does what the same view's Enter key does, where it has one.
 */
public final class ClickAction3 implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ClickAction3(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 2:
                // A tap on the image viewer's backdrop closes it.
                ((ImageViewer) this.target).close();
                return;
            case 3: ((DynamicFeedView) this.target).toggleRail(); return; // the dynamic feed's up-rail toggle
            case 4:
                // The local-history toggle: as with Enter, the today filter runs.
                ((HistoryFilterBar) this.target).todayCallback.invoke();
                return;
            case 7: {
                // The history search button: tab 0 is selected first so the search dialog opens
                // over the watch page.
                HistorySidebarView sidebar = (HistorySidebarView) this.target;
                if (sidebar.selectedTab != 0) {
                    sidebar.selectTab(0);
                }
                sidebar.getWatchPage().openSearchDialog();
                return;
            }
            case 8:
                // The manage button opens the action dialog, as Enter does.
                ((ManagerPanelView) this.target).showActionDialog();
                return;
            case 9:
                // A favourite-folder row toggles its entry (a DispatchTask2).
                ((ItemSource) this.target).invoke();
                return;
            case 11: {
                // Apply in the filter popup: the chips already wrote the selection, so the popup
                // closes and the filter list loads with it.
                PgcHomeView pgcHomeView = (PgcHomeView) this.target;
                pgcHomeView.dismissFilterPopup();
                pgcHomeView.selectEntry(ListQuery.FILTER);
                pgcHomeView.reloadContent();
                return;
            }
            case 17:
                // A tap outside the overlay's content dismisses it.
                ((OverlayDismisser) this.target).dismiss(true);
                return;
            case 20:
                // A settings search result row takes focus, where its key listener acts.
                ((View) this.target).requestFocus();
                return;
            case 21:
            default:
                // A search-history chip runs its search (its Callback3 is an ItemSource).
                ((ItemSource) this.target).invoke();
                return;
        }
    }
}
