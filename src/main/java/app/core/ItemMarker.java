package app.core;

import org.json.JSONObject;

/**
 * One episode card of the series timeline: the index of its day row (cards of one day share it),
 * its column within that row and the episode's JSON.
 */
public final class ItemMarker {
    public final int groupKey;
    public final int column;
    public final JSONObject json;

    public ItemMarker(int groupKey, int column, JSONObject json) {
        this.groupKey = groupKey;
        this.column = column;
        this.json = json;
    }
}
