/*
 * Fetches a video feed for a time range, turns each JSON entry under item into a VideoItem, and
 * posts the list to the owner's handler as an AsyncUpdateTask, along with the raw response, the
 * refresh flag and the has_next flag. A missing response or a missing item array gives an empty
 * list rather than an error, so an update is still posted whenever run completes.
 */
package app.core;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedFetchTask implements Runnable {
    public final long rangeStart;
    public final long rangeEnd;
    public final ContentGridPanel owner;
    public final boolean refresh;

    public FeedFetchTask(long rangeStart, long rangeEnd, ContentGridPanel owner, boolean refresh) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.owner = owner;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        JSONObject resp = BilibiliApi.INSTANCE.fetchVideoFeed(rangeStart, rangeEnd, "pubdate");
        List items;
        if (resp == null) {
            items = EmptyList.INSTANCE;
        } else {
            JSONArray arr = resp.optJSONArray("item");
            if (arr == null) {
                items = EmptyList.INSTANCE;
            } else {
                List<VideoItem> list = new ArrayList<>();
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array.
                    if (obj != null) {
                        String url = obj.optString("cover", "");
                        UtilsKt.checkNotNull(url);
                        // protocol-relative cover URLs get an https scheme
                        if (StringUtils3.startsWith(url, "//", false)) {
                            url = "https:" + url;
                        }
                        JSONArray badges = obj.optJSONArray("badges");
                        // Only the first badge is read and later badges are ignored; with no
                        // badges, the badge text, icon and color stay empty or zero.
                        JSONObject badgeObj = badges != null ? badges.optJSONObject(0) : null;
                        String bgStr = "";
                        if (badgeObj != null) {
                            String bg = badgeObj.optString("bg_color", "");
                            if (bg != null) {
                                bgStr = bg;
                            }
                        }
                        // The color stays zero when the string lacks a leading # or has fewer than
                        // 7 characters, as with #fff, or when parseColor rejects it, which the
                        // catch swallows.
                        int bgColor = 0;
                        if (StringUtils3.startsWith(bgStr, "#", false) && bgStr.length() >= 7) {
                            try {
                                bgColor = Color.parseColor(bgStr);
                            } catch (Exception ignored) {}
                        }
                        String bvid = obj.optString("bvid", "");
                        UtilsKt.checkNotNullParam("optString(...)", bvid);
                        String title = obj.optString("title", "");
                        UtilsKt.checkNotNullParam("optString(...)", title);
                        UtilsKt.checkNotNull(url);
                        // mid comes from the active account, not from the JSON entry.
                        long mid = AccountStore.getActiveAccountId();
                        long play = obj.optLong("play", 0L);
                        long danmaku = obj.optLong("danmaku", 0L);
                        int duration = obj.optInt("duration", 0);
                        long ctime = obj.optLong("ctime", 0L);
                        long param = obj.optLong("param", 0L);
                        String badgeText = "";
                        if (badgeObj != null) {
                            String t = badgeObj.optString("text", "");
                            if (t != null) badgeText = t;
                        }
                        String badgeIcon = "";
                        if (badgeObj != null) {
                            String icon = badgeObj.optString("icon", "");
                            if (icon != null) badgeIcon = icon;
                        }
                        // Fields not taken from the entry are filled with empty strings, zeros,
                        // false or null.
                        VideoItem item = new VideoItem(
                                bvid, title, url, "", "",
                                mid, play, danmaku,
                                duration, ctime, 0L, param,
                                badgeText, null, null, null, null, null,
                                0L, 0, 0, 0, null, null,
                                0, 0L, 0L, false, false, 0L,
                                null, null, null, false, null,
                                bgColor, badgeIcon, null,
                                0L, null, 0, 0L, 0, null, null, null, null,
                                false, false, false, 0,
                                -7168, 4194279
                        );
                        list.add(item);
                    }
                }
                items = list;
            }
        }
        // has_next defaults to false both when the key is missing and when there was no response.
        boolean hasNext = resp != null ? resp.optBoolean("has_next", false) : false;
        // The owner is touched here only through its handler, so all results reach it through the
        // posted AsyncUpdateTask.
        owner.handler.post(new AsyncUpdateTask(owner, resp, refresh, items, hasNext));
    }
}
