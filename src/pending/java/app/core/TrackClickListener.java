/*
 * Click handler that selects a track in a ChapterAdapter. It finds the first TrackEntry whose
 * trackId and groupIndex both match, stores that position as the adapter's selected index and
 * calls refresh(false); with no match, nothing changes.
 */
package app.core;

import android.view.View;

import java.util.Iterator;

public final class TrackClickListener implements View.OnClickListener {
    public final ChapterAdapter trackList;
    public final long trackId;
    public final int groupIndex;

    public TrackClickListener(ChapterAdapter chapterAdapter, long trackId, int groupIndex) {
        this.trackList = chapterAdapter;
        this.trackId = trackId;
        this.groupIndex = groupIndex;
    }

    @Override
    public final void onClick(View it) {
        ChapterAdapter adapter = trackList;
        int foundIndex = -1;
        Iterator iterator = adapter.items.iterator();
        // i counts every item, not just TrackEntry ones, so foundIndex is the item's position in
        // the adapter.
        int i = 0;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            } else {
                Object next = iterator.next();
                if (next instanceof TrackEntry) {
                    TrackEntry trackEntry = (TrackEntry) next;
                    if (trackEntry.trackId == trackId && trackEntry.groupIndex == groupIndex) {
                        foundIndex = i;
                        break;
                    }
                }
                i++;
            }
        }
        if (foundIndex >= 0) {
            adapter.selectedIndex = foundIndex;
            adapter.refresh(false);
        }
    }
}
