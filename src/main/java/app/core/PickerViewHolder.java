/*
 * RecyclerView holder whose item view is a caller-supplied RecyclerView; it adds no state or
 * binding.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.RecyclerView;

public final class PickerViewHolder extends ViewHolder {

    public PickerViewHolder(RecyclerView recyclerView) {
        super(recyclerView);
    }
}
