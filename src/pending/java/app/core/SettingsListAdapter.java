/*
 * Adapter for a single-choice list shown in a DropdownPopup. It has one row per label and marks
 * the row at selectedIndex with the selected state and a visible check. Each bind attaches a
 * TabClickListener carrying the row position.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvetix.bt.R;

public final class SettingsListAdapter extends ObservableAdapter {
    public final float[] values;
    public final String[] labels;
    public int selectedIndex;
    public final DropdownPopup host;

    public SettingsListAdapter(DropdownPopup popup, String[] labels, float[] values) {
        super();
        this.host = popup;
        this.labels = labels;
        this.values = values;
    }

    @Override
    public final int getItemCount() {
        return this.labels.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        CheckableTextHolder checkableTextHolder = (CheckableTextHolder) holder;
        View check = checkableTextHolder.check;
        View view = checkableTextHolder.itemView;
        String[] strArr = this.labels;
        if (i < strArr.length) {
            checkableTextHolder.label.setText(strArr[i]);
        }
        // selectedIndex starts at 0, so the first row is marked until it changes. Unmarked rows
        // hide the check with INVISIBLE, which keeps its space so the labels stay aligned.
        if (i == this.selectedIndex) {
            view.setSelected(true);
            check.setVisibility(View.VISIBLE);
        } else {
            view.setSelected(false);
            check.setVisibility(View.INVISIBLE);
        }
        // A new listener is made on every bind, so the position it carries matches the row
        // currently shown.
        view.setOnClickListener(new TabClickListener(i, 9, this));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches the row itself.
        View inflate = LayoutInflater.from(this.host.getContext()).inflate(R.layout.exo_styled_sub_settings_list_item, viewGroup, false);
        return new CheckableTextHolder(inflate);
    }
}
