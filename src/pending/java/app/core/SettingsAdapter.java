/*
 * RecyclerView adapter with one settings row per title, filled from the parallel arrays titles,
 * subtitles and icons by position. Each row is inflated from exo_styled_settings_list_item into a
 * SettingsViewHolder. isFullWidth decides whether a row gets full layout params or collapses to
 * zero size: with no player every row collapses, row 0 depends on one isSupported check, row 1 on
 * two, and later rows always show. icons must be at least as long as titles, or binding throws
 * ArrayIndexOutOfBoundsException.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetix.bt.R;

public final class SettingsAdapter extends ObservableAdapter {
    public final DropdownPopup host;
    public final String[] titles;
    public final String[] subtitles;
    public final Drawable[] icons;

    public SettingsAdapter(DropdownPopup host, String[] titles, Drawable[] icons) {
        this.host = host;
        this.titles = titles;
        // Sized to titles and starting all null, so every subtitle view is hidden until another
        // caller fills an entry.
        this.subtitles = new String[titles.length];
        this.icons = icons;
    }

    @Override
    public final int getItemCount() {
        return this.titles.length;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        SettingsViewHolder sh = (SettingsViewHolder) holder;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; a 0 by 0 size hides the row while keeping
        // its position in the list.
        sh.itemView.setLayoutParams(isFullWidth(position)
                ? new RecyclerView.LayoutParams(-1, -2)
                : new RecyclerView.LayoutParams(0, 0));
        TextView tv = sh.titleView;
        ImageView iv = sh.iconView;
        TextView sub = sh.subtitleView;
        String title = this.titles[position];
        tv.setText(title);
        String subtitle = this.subtitles[position];
        // 8 is View.GONE, so a missing subtitle or icon takes no space in the row.
        if (subtitle == null) {
            sub.setVisibility(8);
        } else {
            sub.setText(subtitle);
        }
        Drawable icon = this.icons[position];
        if (icon == null) {
            iv.setVisibility(8);
        } else {
            iv.setImageDrawable(icon);
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DropdownPopup host = this.host;
        View v = LayoutInflater.from(host.getContext())
                .inflate(R.layout.exo_styled_settings_list_item, parent, false);
        return new SettingsViewHolder(host, v);
    }

    public final boolean isFullWidth(int index) {
        DropdownPopup host = this.host;
        EmptyMarker player = host.player;
        if (player == null) {
            return false;
        }
        switch (index) {
            case 0:
                return ((AudioBase) player).isSupported(13);
            case 1:
                return ((AudioBase) player).isSupported(30) && ((AudioBase) host.player).isSupported(29);
            default:
                return true;
        }
    }
}
