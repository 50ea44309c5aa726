/*
 * Holds the label and check views of one selectable list row, and makes the row focusable
 * explicitly on SDK levels below 26.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.widget.TextView;

import com.elvetix.bt.R;

public final class CheckableTextHolder extends ViewHolder {
    public final TextView label;
    public final View check;

    public CheckableTextHolder(View view) {
        super(view);
        if (Util.sdkInt < 26) {
            view.setFocusable(true);
        }
        this.label = (TextView) view.findViewById(R.id.exo_text);
        this.check = view.findViewById(R.id.exo_check);
    }
}
