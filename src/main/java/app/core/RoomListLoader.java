/*
 * Loads one page of live rooms for a category of a CategoryPanel and parses the JSON entries into
 * VideoItem objects. It then posts a HistoryTask to the panel's main handler, carrying the list,
 * the category index, the page, the append flag and the generation. The list is null when the
 * category index is out of range, the response is null, or any exception occurs. Even then the
 * post still happens, so the panel gets a result for every run. Followed rooms (id -1) and other
 * categories use different page sizes, endpoints and cover-image keys.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RoomListLoader implements Runnable {
    public final CategoryPanel panel;
    public final int categoryIndex;
    public final int page;
    public final boolean append;
    /** The panel's loadGeneration when the load started. */
    public final int generation;

    public RoomListLoader(CategoryPanel categoryPanel, int i, int i2, boolean z) {
        this.panel = categoryPanel;
        this.categoryIndex = i;
        this.page = i2;
        this.append = z;
        // The generation is captured here rather than in run, so it records the panel's value when
        // the loader is created.
        this.generation = categoryPanel.loadGeneration;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ArrayList<VideoItem> list = null;
        JSONObject ariverMain;
        boolean z;
        int i = this.categoryIndex;
        CategoryPanel categoryPanel = this.panel;
        // getOrNull turns an out-of-range category index into null, which skips the fetch and
        // posts a null list.
        CategoryItem categoryItem = (CategoryItem) CollectionsKt.getOrNull(i, categoryPanel.categories);
        int i2 = this.page;
        if (categoryItem != null) {
            // Id -1 lists followed rooms, any other id recommended rooms.
            int i3 = categoryItem.id;
            try {
                // Followed rooms are fetched 20 per page, and every other category 30 per page.
                int pageSize = i3 == -1 ? 20 : 30;
                if (i3 == -1) {
                    ariverMain = BilibiliApi.INSTANCE.getFollowedLive(i2, pageSize);
                } else if (i3 != 0) {
                    // A nonzero id is passed through with 8 as the last argument; id 0 calls the
                    // same endpoint with 0 and 12.
                    ariverMain = BilibiliApi.getRecommendedLive(i2, pageSize, i3, 8);
                } else {
                    ariverMain = BilibiliApi.getRecommendedLive(i2, pageSize, 0, 12);
                }
                if (ariverMain != null) {
                    // z marks followed-room entries, which use a different set of cover keys.
                    z = i3 == -1;
                    // The entries are read from "list" if present, and otherwise from "data"; if
                    // neither exists, list stays null.
                    JSONArray optJSONArray = ariverMain.optJSONArray("list");
                    if (optJSONArray == null) {
                        optJSONArray = ariverMain.optJSONArray("data");
                    }
                    if (optJSONArray != null) {
                        ArrayList<VideoItem> list2 = new ArrayList<>();
                        int length = optJSONArray.length();
                        for (int i4 = 0; i4 < length; i4++) {
                            JSONObject jSONObject = optJSONArray.getJSONObject(i4);
                            String str;
                            // Followed-room covers are tried in the order pic, cover_from_user,
                            // keyframe. Other rooms use cover, room_cover, user_cover, keyframe.
                            // The first non-empty value wins.
                            if (z) {
                                str = jSONObject.optString("pic", "");
                                if (str.length() == 0) {
                                    str = jSONObject.optString("cover_from_user", "");
                                }
                                if (str.length() == 0) {
                                    str = jSONObject.optString("keyframe", "");
                                }
                            } else {
                                str = jSONObject.optString("cover", "");
                                if (str.length() == 0) {
                                    str = jSONObject.optString("room_cover", "");
                                    if (str.length() == 0) {
                                        str = jSONObject.optString("user_cover", "");
                                        if (str.length() == 0) {
                                            str = jSONObject.optString("keyframe", "");
                                        }
                                    }
                                }
                            }
                            // First non-empty pendant content, if any.
                            String pendant = "";
                            // Takes the first non-empty content among pendant_info's entries, in
                            // the JSONObject's key iteration order. Entries that are not objects
                            // give an empty string and are skipped.
                            JSONObject optJSONObject = jSONObject.optJSONObject("pendant_info");
                            if (optJSONObject != null) {
                                Iterator<String> keys = optJSONObject.keys();
                                UtilsKt.checkNotNullParam("keys(...)", keys);
                                while (keys.hasNext()) {
                                    JSONObject optJSONObject2 = optJSONObject.optJSONObject(keys.next());
                                    String content = optJSONObject2 == null ? null : optJSONObject2.optString("content", "");
                                    pendant = content == null ? "" : content;
                                    if (pendant.length() > 0) {
                                        break;
                                    }
                                }
                            }
                            // Falls back to web_pendent only when pendant_info yields nothing.
                            if (pendant.length() == 0) {
                                pendant = jSONObject.optString("web_pendent", "");
                                UtilsKt.checkNotNullParam("optString(...)", pendant);
                            }
                            String optString4 = jSONObject.optString("face", "");
                            // The room id becomes a decimal string, and a missing roomid becomes
                            // "0".
                            String valueOf = String.valueOf(jSONObject.optLong("roomid", 0L));
                            String optString5 = jSONObject.optString("title", "");
                            UtilsKt.checkNotNullParam("optString(...)", optString5);
                            UtilsKt.checkNotNull(str);
                            if (StringUtils3.startsWith(str, "//", false)) {
                                str = "https:".concat(str);
                            }
                            UtilsKt.checkNotNull(str);
                            String optString6 = jSONObject.optString("uname", "");
                            UtilsKt.checkNotNullParam("optString(...)", optString6);
                            UtilsKt.checkNotNull(optString4);
                            if (StringUtils3.startsWith(optString4, "//", false)) {
                                optString4 = "https:".concat(optString4);
                            }
                            UtilsKt.checkNotNull(optString4);
                            long uid = jSONObject.optLong("uid", 0L);
                            long online = jSONObject.optLong("online", 0L);
                            // Only the room id, title, cover, uname, face, uid, online and pendant
                            // come from the JSON, along with a true flag; every other argument is
                            // fixed.
                            list2.add(new VideoItem(valueOf, optString5, str, optString6, optString4, uid, online, 0L, 0, 0L, 0L, 0L, null, null,
                                    null, null, null, null, 0L, 0, 0, 0, null, null, 0, 0L, 0L, false, false, 0L,
                                    null, null, null, true, pendant, 0, null, null, 0L, null, 0, 0L, 0, null, null, null,
                                    null, false, false, false, 0, -1024, 4194297));
                        }
                        list = list2;
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a non-object entry in the array, discards the whole page
                // rather than just that entry.
                list = null;
            }
        }
        // Always posted back on the main handler, whether the list is filled, empty or null.
        categoryPanel.mainHandler.post(new HistoryTask(categoryPanel, list, i, i2, this.append, this.generation));
    }
}
