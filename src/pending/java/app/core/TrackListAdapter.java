/*
 * Backs a track-selection list inside a DropdownPopup. Row 0 is a fixed row: automatic selection
 * when trackType is 0, and no track otherwise. Every later row shows the entry at its position
 * minus one. setEntries stores new entries and switches the popup's track button to its on or off
 * look. Binding reads the player's current overrides and each track's selected flag to place the
 * check marks and click actions.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.List;

public final class TrackListAdapter extends ObservableAdapter {

    public final DropdownPopup owner;
    public final DropdownPopup host;
    public final int trackType;
    public List entries;

    public TrackListAdapter(DropdownPopup host, int trackType) {
        this.entries = new ArrayList();
        this.trackType = trackType;
        this.owner = host;
        this.host = host;
    }

    private final void handleLabel(String label) {
    }

    @Override
    public final int getItemCount() {
        // No entries means no rows at all, not even the fixed first row. Otherwise one extra row
        // comes before the entries, so 3 entries give 4 rows.
        if (this.entries.isEmpty()) {
            return 0;
        }
        return this.entries.size() + 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.host.getContext());
        View view = inflater.inflate(R.layout.exo_styled_sub_settings_list_item, parent, false);
        return new CheckableTextHolder(view);
    }

    /**
     * Returns true when any listed track group has an entry in the parameters' override map.
     */
    public boolean hasTrackOverride(ConfigOptions preferences) {
        for (int i = 0; i < this.entries.size(); i++) {
            TrackEntry entry = (TrackEntry) this.entries.get(i);
            TrackGroup trackGroup = entry.group.trackGroup;
            if (preferences.overrides.containsKey(trackGroup)) {
                return true;
            }
        }
        return false;
    }

    public void setEntries(List entries) {
        DropdownPopup controller = this.owner;
        ImageView btn = controller.trackButton;
        boolean hasExternal = false;
        // The list must be an ImmutableObjectArray. The button shows the on icon and description
        // when at least one listed track is selected.
        for (int i = 0; i < ((ImmutableObjectArray) entries).length; i++) {
            Object item = ((ImmutableObjectArray) entries).get(i);
            TrackEntry entry = (TrackEntry) item;
            TrackGroupInfo group = entry.group;
            int trackIndex = entry.trackIndex;
            if (group.trackSelected[trackIndex]) {
                hasExternal = true;
                break;
            }
        }
        if (btn != null) {
            Drawable d = hasExternal ? controller.trackOnIcon : controller.trackOffIcon;
            btn.setImageDrawable(d);
            btn.setContentDescription(hasExternal ? controller.trackOnDescription : controller.trackOffDescription);
        }
        // Entries are replaced after the button is updated, and no change notification is sent
        // here.
        this.entries = entries;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Both cases bind the same way; trackType only matters inside bindHolder.
        switch (this.trackType) {
            case 1:
                bindHolder((CheckableTextHolder) viewHolder, position);
                return;
            default:
                bindHolder((CheckableTextHolder) viewHolder, position);
                return;
        }
    }

    public void bindHolder(CheckableTextHolder viewHolder, int position) {
        switch (this.trackType) {
            case 1:
                bindTrackItem(viewHolder, position);
                // For trackType 1, the check on entry rows is set again from the track's selected
                // flag alone, replacing the override-based value from bindTrackItem.
                if (position > 0) {
                    TrackEntry entry = (TrackEntry) this.entries.get(position - 1);
                    View view = viewHolder.checkView;
                    int visibility = (entry.group.trackSelected[entry.trackIndex]) ? 0 : 4;
                    view.setVisibility(visibility);
                }
                break;
            default:
                bindTrackItem(viewHolder, position);
                break;
        }
    }

    public final void bindTrackItem(CheckableTextHolder viewHolder, int position) {
        int visibility;
        ExoPlayer2 player = this.host.player;
        // With no player, the holder is left unbound and keeps whatever a recycled view showed.
        if (player == null) {
            return;
        }
        if (position == 0) {
            switch (this.trackType) {
                case 0:
                    viewHolder.label.setText(R.string.exo_track_selection_auto);
                    ExoPlayer2 player2 = this.owner.player;
                    player2.getClass();
                    ConfigOptions params = ((PlayerImpl) player2).getTrackParameters();
                    boolean isOverrideActive = hasTrackOverride(params);
                    View view = viewHolder.checkView;
                    // The values 0 and 4 are View.VISIBLE and View.INVISIBLE, so a hidden check
                    // still takes its space. The automatic row is checked only when no listed
                    // group has an override.
                    int visibility2 = isOverrideActive ? 4 : 0;
                    view.setVisibility(visibility2);
                    viewHolder.itemView.setOnClickListener(new ClickAction3(13, this));
                    break;
                default:
                    viewHolder.label.setText(R.string.exo_track_selection_none);
                    // The no-track row is checked only when no entry's track is selected; the loop
                    // stops at the first selected one.
                    boolean noneSelected = true;
                    int i = 0;
                    while (true) {
                        if (i >= this.entries.size()) {
                            break;
                        }
                        TrackEntry entry2 = (TrackEntry) this.entries.get(i);
                        if (!entry2.group.trackSelected[entry2.trackIndex]) {
                            i++;
                        } else {
                            noneSelected = false;
                            break;
                        }
                    }
                    int visibility3 = noneSelected ? 0 : 4;
                    viewHolder.checkView.setVisibility(visibility3);
                    viewHolder.itemView.setOnClickListener(new ClickAction3(15, this));
                    break;
            }
            return;
        }
        TrackEntry entry = (TrackEntry) this.entries.get(position - 1);
        TrackGroup trackGroup = entry.group.trackGroup;
        Object override = ((PlayerImpl) player).getTrackParameters().overrides.get(trackGroup);
        // An entry row is checked only when its group has an override and its own track is
        // selected.
        boolean hasOverride = override != null && entry.group.trackSelected[entry.trackIndex];
        viewHolder.label.setText(entry.trackName);
        View view2 = viewHolder.checkView;
        if (hasOverride) {
            visibility = 0;
        } else {
            visibility = 4;
        }
        view2.setVisibility(visibility);
        // Each entry row gets its own click action, carrying the player, the group and the entry.
        viewHolder.itemView.setOnClickListener(new TrackClickAction(this, player, trackGroup, entry, 0));
    }
}
