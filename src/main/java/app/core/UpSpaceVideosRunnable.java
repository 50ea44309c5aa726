package app.core;

import com.elvetix.bt.UpSpaceActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the next page of an up's videos for a playlist started from the user space
 * (UpSpaceLoadTask): the page after page.value in the given order. On the main thread the new
 * videos are appended to the playlist's list, page and hasMore follow the answer, loading is
 * cleared and onDone gets whether anything was added.
 */
public final class UpSpaceVideosRunnable implements Runnable {
    public final UpSpaceActivity activity;
    public final MutableInt page;
    public final String order;
    public final Flag loading;
    public final ValueTransform onDone;
    public final ArrayList items;
    public final Flag hasMore;

    public UpSpaceVideosRunnable(UpSpaceActivity activity, MutableInt page, String order, Flag loading, ValueTransform onDone, ArrayList items, Flag hasMore) {
        this.activity = activity;
        this.page = page;
        this.order = order;
        this.loading = loading;
        this.onDone = onDone;
        this.items = items;
        this.hasMore = hasMore;
    }

    @Override
    public final void run() {
        UpSpaceActivity activity = this.activity;
        int next = page.value + 1;
        JSONObject response = BilibiliApi.INSTANCE.searchSpaceVideos(activity.upMid, "", next, order, activity.pageSize);
        JSONObject pageInfo = response != null ? response.optJSONObject("page") : null;
        List loaded = pageInfo != null ? activity.parseArchiveList(response) : null;
        activity.mainHandler.post(() -> {
            loading.value = false;
            boolean added = false;
            if (loaded != null) {
                int count = pageInfo.optInt("count", 0);
                int size = pageInfo.optInt("ps", activity.pageSize);
                page.value = next;
                // More pages remain while this page is below the rounded-up page count.
                hasMore.value = size > 0 && next < (count + size - 1) / size;
                added = !loaded.isEmpty();
                items.addAll(loaded);
            }
            onDone.invoke(Boolean.valueOf(added));
        });
    }
}
