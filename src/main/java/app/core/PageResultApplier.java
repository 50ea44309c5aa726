/*
 * Applies one page of saved-video results to an UpSpaceActivity: it merges new entries into the
 * activity's list, updates the paging state and reports through an optional callback. The
 * activity's generation counter and list mode decide whether the result is still wanted, and a
 * stale result only reports false. A null response shows the error text, if any, and reports
 * false. Otherwise the callback gets true only when at least one entry not already listed was
 * appended.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

import com.elvetix.bt.UpSpaceActivity;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public final class PageResultApplier implements Runnable {
    public final UpSpaceActivity activity;
    public final ArrayList items;
    public final ValueTransform callback;
    public final String errorMessage;
    public final int page;
    public final SavedItem pageInfo;
    public final int requestId;
    public final JSONObject response;
    public final boolean replaceExisting;

    public PageResultApplier(UpSpaceActivity activity2, int requestId2, ValueTransform callback2, JSONObject response2, String errorMessage2, boolean replaceExisting2, ArrayList items2, SavedItem pageInfo2, int page2) {
        this.activity = activity2;
        this.requestId = requestId2;
        this.callback = callback2;
        this.response = response2;
        this.errorMessage = errorMessage2;
        this.replaceExisting = replaceExisting2;
        this.items = items2;
        this.pageInfo = pageInfo2;
        this.page = page2;
    }

    public final void run() {
        UpSpaceActivity activity = this.activity;
        ArrayList list = activity.savedItems;
        ValueTransform callback = this.callback;
        // Only apply the result if it still belongs to the current request and mode
        if (!activity.isFinishing() && this.requestId == activity.savedItemsGeneration && activity.listMode == ListMode.SAVED_VIDEOS) {
            activity.savedItemsLoading = false;
            View loadingView = activity.loadingBar;
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            JSONObject response = this.response;
            if (response == null) {
                if (this.errorMessage != null) {
                    Toast.makeText(activity, this.errorMessage, Toast.LENGTH_LONG).show();
                }
                if (callback != null) {
                    callback.invoke(Boolean.FALSE);
                }
                return;
            }
            // When replacing, the list is emptied before the known ids are collected, so every
            // incoming entry passes the duplicate check below.
            if (this.replaceExisting) {
                list.clear();
            }
            // Skip entries that are already listed
            HashSet<Object> knownIds = new HashSet<>();
            int size = list.size();
            for (int idx = 0; idx < size; idx++) {
                knownIds.add(((VideoItem) list.get(idx)).bvid);
            }
            ArrayList<Object> added = new ArrayList<>();
            ArrayList items = this.items;
            int itemCount = items.size();
            for (int idx = 0; idx < itemCount; idx++) {
                Object entry = items.get(idx);
                if (!knownIds.contains(((VideoItem) entry).bvid)) {
                    added.add(entry);
                }
            }
            list.addAll(added);
            boolean hasMore = false;
            SavedItem pageInfo = this.pageInfo;
            // Type 11 uses the server's has_more flag. Other types count 20 entries per page
            // loaded so far and compare that with the total from the response's page object, or
            // with the saved item's count when the object is absent. For example, page 3 gives 60,
            // and a total of 75 means more remain.
            if (pageInfo.type == 11) {
                hasMore = response.optBoolean("has_more", false);
            } else {
                int loaded = this.page * 20;
                JSONObject pageObject = response.optJSONObject("page");
                if (loaded < (pageObject != null ? pageObject.optInt("total") : pageInfo.count)) {
                    hasMore = true;
                }
            }
            activity.savedItemsHasMore = hasMore;
            // The page counter advances only for a current, non-null response.
            activity.savedItemsPage++;
            if (activity.listMode == ListMode.SAVED_VIDEOS) {
                VideoAdapter adapter = activity.videoAdapter;
                if (adapter != null) {
                    adapter.notifyChanged();
                }
            }
            if (callback != null) {
                callback.invoke(!added.isEmpty());
            }
            return;
        }
        // Reached when the activity is finishing or the request or mode is stale; the loading flag
        // and the list are left as they are.
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }
    }
}
