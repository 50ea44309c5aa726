package app.core;

import android.widget.EditText;

import com.elvetix.bt.R;

import java.util.List;
import java.util.Map;

/**
 * Remote text input of the settings search (kind 2, made by SearchController's search-mode
 * constructor): the phone page sends a query, which is put into the search field; its text
 * watcher then lists the matching settings.
 */
public final class Callback4 implements PlaybackSource {
    public final int kind;
    public final SearchController controller;

    public Callback4(int kind, SearchController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final String getUrl() {
        return "";
    }

    /** Headers are ignored. */
    @Override
    public final void setHeaders(Map map) {
    }

    @Override
    public final String getReferer() {
        return controller.activity.getString(R.string.settings_search_remote_placeholder);
    }

    /** Puts the sent text into the search field (cursor at its end); ignored once closed. */
    @Override
    public final void setSelected(String key, boolean selected) {
        EditText input = (EditText) controller.input;
        if (controller.isPrivate || input == null) {
            return;
        }
        input.setText(key);
        input.setSelection(input.getText().length());
    }

    @Override
    public final List getSegments() {
        return null;
    }

    @Override
    public final String getTitle() {
        return controller.activity.getString(R.string.remote_input_submit);
    }

    @Override
    public final String getDescription() {
        return controller.activity.getString(R.string.settings_row_search);
    }

    @Override
    public final String getLanguage() {
        return controller.activity.getString(R.string.remote_input_to_search_box);
    }

    @Override
    public final String getCoverUrl() {
        return controller.activity.getString(R.string.remote_input_search_now);
    }

    /** The field's current text. */
    @Override
    public final String getToken() {
        EditText input = (EditText) controller.input;
        return input == null ? "" : input.getText().toString();
    }
}
