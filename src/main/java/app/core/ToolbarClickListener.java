/*
 * Dispatches a toolbar click on a BlurContainer by the action code fixed at construction. 0 sets
 * QWERTY input, 1 submits the current query, 2 toggles title-only, 3 clears saved search history,
 * 4 clears the text, and 5 trims the query from history.
 */
package app.core;

import android.view.View;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final BlurContainer host;

    public ToolbarClickListener(BlurContainer host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        BlurContainer host = this.host;
        switch (action) {
            case 0:
                host.setInputMode(KeyLayout.QWERTY);
                break;
            case 1:
                host.submitSearch(host.getQuery());
                break;
            case 2:
                host.toggleTitleOnly();
                break;
            case 3:
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                AppPrefs.removePref("search_history");
                host.refreshHistoryList(false);
                break;
            case 4:
                BlurContainer.clearSearchText(host);
                break;
            case 5:
                BlurContainer.trimQueryFromHistory(host);
                break;
            default:
                // Any code outside 0 to 5 falls here and selects T9 input.
                host.setInputMode(KeyLayout.T9);
                break;
        }
    }
}
