/*
 * Loads one page of an uploader's favorite folders or followed collections and hands the outcome
 * to the activity's main handler. run picks the API call by comparing requestType with the
 * activity's tab ids, then filters the JSON list into SavedItem objects. It posts a ResultApplier
 * carrying the raw result, any error text, the items, page, position and requestType. Any
 * Throwable is rethrown as is, not wrapped.
 */
package app.core;

import com.elvetix.bt.UpSpaceActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UpSpaceLoader implements Runnable {

    public final int requestType;
    public final UpSpaceActivity activity;
    public final int page;
    public final int position;

    public UpSpaceLoader(int requestType, UpSpaceActivity activity, int page, int position) {
        this.requestType = requestType;
        this.activity = activity;
        this.page = page;
        this.position = position;
    }

    @Override
    public final void run() {
        try {
            int requestType = this.requestType;
            UpSpaceActivity activity = this.activity;
            int page = this.page;
            int position = this.position;
            JSONArray list;
            BilibiliApi api;
            JSONObject result;
            api = BilibiliApi.INSTANCE;
            // Only the favorites tab uses the folder-list call; every other requestType, including
            // the saved tab, loads followed collections.
            if (requestType == activity.tabFavorites) {
                long mid = activity.upMid;
                result = api.getFavoriteFolderList(page, mid);
            } else {
                long mid = activity.upMid;
                result = api.getFollowedUgcCollections(page, mid);
            }
            String error2 = null;
            // A null result means the call failed. The error text comes from
            // BilibiliApi.lastError, and list stays null, so an empty item list is posted with it.
            if (result == null) {
                api = BilibiliApi.INSTANCE;
                error2 = BilibiliApi.lastError;
            }
            if (result != null) {
                list = result.optJSONArray("list");
            } else {
                list = null;
            }
            ArrayList items = new ArrayList();
            int i = 0;
            if (list != null) {
                int len = list.length();
                while (i < len) {
                    // An element that is not an object makes getJSONObject throw. That aborts the
                    // whole page through the catch below, and nothing is posted.
                    JSONObject entry = list.getJSONObject(i);
                    // An entry is kept only if its state is 0 and its id is positive. Missing
                    // fields read as 0 through optInt and optLong, so such entries are dropped.
                    if (entry.optInt("state") == 0 && entry.optLong("id") > 0) {
                        // On the saved tab only types 11 and 21 pass, while other tabs accept any
                        // type; for example, a saved-tab entry of type 2 is skipped.
                        if (requestType != activity.tabSaved || entry.optInt("type") == 11 || entry.optInt("type") == 21) {
                            JSONObject upper = entry.optJSONObject("upper");
                            long id = entry.optLong("id");
                            String title = entry.optString("title");
                            UtilsKt.checkNotNullParam("optString(...)", title);
                            String cover = entry.optString("cover");
                            UtilsKt.checkNotNullParam("optString(...)", cover);
                            String cover2 = BilibiliApi.withHttpsScheme(cover);
                            String author = upper != null ? upper.optString("name") : null;
                            // Without an upper object, the author becomes an empty string and the
                            // owner falls back to the activity's upMid.
                            long owner = upper != null ? upper.optLong("mid") : activity.upMid;
                            int mediaCount = entry.optInt("media_count");
                            // Favorites entries are always tagged type 11, whatever their own type
                            // field says.
                            int type = requestType == activity.tabFavorites ? 11 : entry.optInt("type");
                            items.add(new SavedItem(id, title, cover2, author != null ? author : "", owner, mediaCount, type));
                        }
                    }
                    int i1 = i + 1;
                    i = i1;
                }
            }
            activity.mainHandler.post(new ResultApplier(activity, position, result, error2, items, page, requestType));
        } catch (Throwable thrown) {
            // Checked exceptions such as JSONException leave run unchanged, even though
            // Runnable.run declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
