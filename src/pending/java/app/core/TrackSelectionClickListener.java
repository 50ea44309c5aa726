/*
 * Updates a TrackSelectionView's selection map, read from o and keyed by TrackGroup, after a click
 * on one of its rows, then calls a() on the view. A click on view k sets t and clears the map. A
 * click on view l clears t and the map. A click on any other view is treated as a track row whose
 * tag is an IndexedItem naming the group and the track index.
 */
package app.core;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.media3.ui.TrackSelectionView;

import java.util.ArrayList;
import java.util.HashMap;

public final class TrackSelectionClickListener implements View.OnClickListener {
    public final TrackSelectionView trackView;

    public TrackSelectionClickListener(TrackSelectionView trackSelectionView) {
        this.trackView = trackSelectionView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TrackSelectionView trackSelectionView = this.trackView;
        HashMap selections = trackSelectionView.o;
        CheckedTextView checkedTextView = trackSelectionView.k;
        if (view == checkedTextView) {
            trackSelectionView.t = true;
            selections.clear();
        } else if (view == trackSelectionView.l) {
            trackSelectionView.t = false;
            selections.clear();
        } else {
            trackSelectionView.t = false;
            Object tag = view.getTag();
            // Calling getClass acts as a null check, so a row without a tag throws
            // NullPointerException.
            tag.getClass();
            IndexedItem indexedItem = (IndexedItem) tag;
            TrackGroupInfo trackGroupInfo = indexedItem.item;
            TrackGroup trackGroup = trackGroupInfo.trackGroup;
            int i = indexedItem.index;
            TrackGroupSelection trackGroupSelection = (TrackGroupSelection) selections.get(trackGroup);
            if (trackGroupSelection == null) {
                // When the group has nothing selected yet, selections in other groups are dropped
                // first unless q is true. The group is then selected with just this track.
                if (!trackSelectionView.q && selections.size() > 0) {
                    selections.clear();
                }
                selections.put(trackGroup, new TrackGroupSelection(trackGroup, ImmutableList.of(i)));
            } else {
                ArrayList arrayList = new ArrayList(trackGroupSelection.trackIndices);
                boolean isChecked = ((CheckedTextView) view).isChecked();
                boolean z = trackSelectionView.p && trackGroupInfo.adaptive;
                // A checked track can be unchecked only when p is true and the group is adaptive,
                // or when q is true and n holds more than one entry. Otherwise a click on a
                // checked track leaves the selection unchanged.
                boolean z2 = z || (trackSelectionView.q && trackSelectionView.n.size() > 1);
                if (isChecked && z2) {
                    // Example: with {G: [0, 2]}, a click on checked track 2 gives {G: [0]}.
                    // Removing the last index drops G from the map.
                    arrayList.remove(Integer.valueOf(i));
                    if (arrayList.isEmpty()) {
                        selections.remove(trackGroup);
                    } else {
                        selections.put(trackGroup, new TrackGroupSelection(trackGroup, arrayList));
                    }
                } else if (!isChecked) {
                    // An unchecked track is added to the group's list when p is true and the group
                    // is adaptive. Otherwise it replaces the group's selection.
                    if (z) {
                        arrayList.add(Integer.valueOf(i));
                        selections.put(trackGroup, new TrackGroupSelection(trackGroup, arrayList));
                    } else {
                        selections.put(trackGroup, new TrackGroupSelection(trackGroup, ImmutableList.of(i)));
                    }
                }
            }
        }
        trackSelectionView.a();
    }
}
