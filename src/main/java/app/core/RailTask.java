package app.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The dynamic feed's up rail (the followed uploaders). Kind 1 runs on its own thread: it asks for
 * the uploaders of the followed feed (x/polymer/web-dynamic/v1/portal, data.up_list: mid, uname,
 * face, has_update) and hands the list, and the ones with new posts, to
 * DynamicFeedView.onRailLoaded on the main thread (TaskRunnable8 12; an empty list when the request fails, which
 * schedules a retry). Kind 0 is that retry: it loads the rail again.
 */
public final class RailTask implements Runnable {
    public final DynamicFeedView view;
    public final int kind;

    public RailTask(DynamicFeedView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        DynamicFeedView view = this.view;
        if (this.kind == 0) {
            view.loadRail();
            return;
        }
        ArrayList<DynUpItem> items = new ArrayList<>();
        ArrayList<DynUpItem> updates = new ArrayList<>();
        try {
            JSONObject data = BilibiliApi.getData(BilibiliApi.API + "x/polymer/web-dynamic/v1/portal", true);
            JSONArray list = data != null ? data.optJSONArray("up_list") : null;
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject up = list.optJSONObject(i);
                long mid = up != null ? up.optLong("mid", 0L) : 0L;
                if (mid <= 0) {
                    continue;
                }
                DynUpItem item = new DynUpItem(mid, up.optString("uname", ""),
                        DynamicFeedView.normalizeUrl(up.optString("face", "")), up.optBoolean("has_update", false));
                items.add(item);
                if (item.hasUpdate) {
                    updates.add(item);
                }
            }
        } catch (Exception e) {
            items.clear();
            updates.clear();
        }
        view.mainHandler.post(new TaskRunnable8(items, view, updates, 12));
    }
}
