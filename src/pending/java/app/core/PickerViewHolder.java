package app.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Passes the RecyclerView itself to ItemViewHolder as the held view.
 */
public final class PickerViewHolder extends ItemViewHolder {

    public PickerViewHolder(RecyclerView recyclerView) {
        super(recyclerView);
    }
}
