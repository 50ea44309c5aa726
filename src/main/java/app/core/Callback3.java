package app.core;

import android.widget.EditText;

/**
 * A settings-search history chip (kind 1): puts its query back into the search field, whose text
 * watcher lists the matching settings.
 */
public final class Callback3 implements ItemSource {
    public final SearchController controller;
    public final String query;
    public final int kind;

    public Callback3(SearchController controller, String query, int kind) {
        this.controller = controller;
        this.query = query;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        EditText input = (EditText) controller.input;
        if (input != null) {
            input.setText(query);
            input.setSelection(input.getText().length());
            input.requestFocus();
        }
        return MediaHelper.UNIT;
    }
}
