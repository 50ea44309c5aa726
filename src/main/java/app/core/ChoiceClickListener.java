package app.core;

import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A click on a choice row opens the choice popup on the row's current selection; the picked
 * index goes through the row (UiCallback kind 13) to onSelect.
 */
public final class ChoiceClickListener implements View.OnClickListener {
    public final SettingsPanel2 host;
    public final String label;
    public final List options;
    public final MutableInt selection;
    public final UiCallback choiceRow;
    public final ValueTransform onSelect;
    public final LinearLayout row;

    public ChoiceClickListener(SettingsPanel2 host, String label, List options, MutableInt selection, UiCallback choiceRow, ValueTransform onSelect, LinearLayout row) {
        this.host = host;
        this.label = label;
        this.options = options;
        this.selection = selection;
        this.choiceRow = choiceRow;
        this.onSelect = onSelect;
        this.row = row;
    }

    @Override
    public final void onClick(View view) {
        this.host.showChoicePopup(this.label, this.options, this.selection.value, new UiCallback(this.choiceRow, this.onSelect, this.row, 13));
    }
}
