package app.core;

import android.view.View;

/**
 * One listener type for every search toolbar button, chosen by an action code. Any code above 5
 * switches to the T9 layout.
 */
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
                host.setKeyLayout(KeyLayout.QWERTY);
                break;
            case 1:
                host.submitSearch(host.queryText);
                break;
            case 2:
                host.clearInput();
                break;
            case 3:
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // The stored history is removed before its view is hidden.
                AppPrefs.removePref("search_history");
                host.showHistory(false);
                break;
            case 4:
                BlurContainer.onBackspaceClick(host);
                break;
            case 5:
                BlurContainer.onSpaceClick(host);
                break;
            default:
                host.setKeyLayout(KeyLayout.T9);
                break;
        }
    }
}
