package app.core;

import org.json.JSONObject;

/**
 * Reads the live-room entries of the viewing history (business "live") as cards: the room id is
 * the entry's oid, kept as the card's bvid (as the history delete reads it back) and as its
 * history kid.
 */
public final class HistoryParser {
    private HistoryParser() {
    }

    public static VideoItem parseLive(JSONObject item) {
        JSONObject history = item.optJSONObject("history");
        long roomId = history != null ? history.optLong("oid", item.optLong("kid", 0L)) : item.optLong("kid", 0L);
        String cover = item.optString("cover", "");
        if (cover.length() == 0) {
            cover = item.optString("pic", "");
        }
        if (cover.startsWith("//")) {
            cover = "https:" + cover;
        }
        String face = item.optString("author_face", "");
        if (face.startsWith("//")) {
            face = "https:" + face;
        }
        String tag = item.optString("tag_name", "");
        return new VideoItem(String.valueOf(roomId), item.optString("title", ""), cover, item.optString("author_name", ""), face,
                item.optLong("author_mid", 0L), 0L, 0L, 0, 0L, 0L, 0L, item.optString("badge", ""), "", "", "", "",
                new java.util.ArrayList(), 0L, 0, 0, 0, "", "", 0, item.optLong("view_at", 0L), 0L, false, false, 0L, "", "", "",
                true, tag, 0, "", "live", roomId, "", false, 0, 0L, 0, "", "", false, "", "", false, false, false, 0, false);
    }
}
