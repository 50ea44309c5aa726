/*
 * Applies one finished following-list request to its FollowingView when run. It first clears the
 * view's loading state and runs any queued pending request, even when the response is stale. Only
 * when the query, offset and tag still match the view's current ones does it turn the JSON "list"
 * array into FollowingUser rows and append them to the view's users. It then updates the paging
 * state, and either replaces the adapter contents (reset) or inserts the new rows at the end.
 */
package app.core;

import android.view.View;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListFetchTask implements Runnable {
    public final FollowingView owner;
    public final int pageSize;
    public final String query;
    public final JSONObject response;
    /**
     * When true, the adapter gets the whole user list and a full redraw instead of a ranged
     * insert.
     */
    public final boolean reset;
    public final String tag;
    /**
     * A non-null offset makes the server's has_more flag decide whether more pages exist.
     */
    public final Long offset;

    public ListFetchTask(FollowingView followingView, String query, Long offset, String tag, JSONObject response, int pageSize, boolean reset) {
        this.owner = followingView;
        this.query = query;
        this.offset = offset;
        this.tag = tag;
        this.response = response;
        this.pageSize = pageSize;
        this.reset = reset;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            FollowingView followingView = this.owner;
            // These steps come before the staleness check, so a stale, null or malformed response
            // still ends the loading indicator.
            followingView.loading = false;
            UserListAdapter userListAdapter = followingView.feedAdapter;
            followingView.loadingView.setVisibility(View.GONE);
            followingView.listController.finishLoading(true);
            ItemSource pendingRequest = followingView.pendingRequest;
            // The queued request runs once and is then cleared, so it cannot fire again on a later
            // response.
            if (pendingRequest != null) {
                pendingRequest.invoke();
            }
            followingView.pendingRequest = null;
            // ignore results of a request that is no longer the current one
            if (UtilsKt.areEqual(this.query, followingView.currentQuery) && UtilsKt.areEqual(this.offset, followingView.currentOffset) && UtilsKt.areEqual(this.tag, followingView.currentTag)) {
                // A null response or a missing "list" array returns here with users, page and
                // hasMore unchanged.
                JSONObject jSONObject = this.response;
                if (jSONObject == null) {
                    return;
                }
                JSONArray array = jSONObject.optJSONArray("list");
                int total = jSONObject.optInt("total", 0);
                if (array == null) {
                    return;
                }
                int length = array.length();
                ArrayList users = new ArrayList(length);
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = array.getJSONObject(i);
                    JSONObject vip = item.optJSONObject("vip");
                    // Missing fields fall back to 0 or the empty string, so the name, face and
                    // sign strings are never null.
                    long mid = item.optLong("mid", 0L);
                    String name = item.optString("uname", "");
                    UtilsKt.checkNotNullExpressionValue("optString(...)", name);
                    String face = item.optString("face", "");
                    UtilsKt.checkNotNullExpressionValue("optString(...)", face);
                    // A face URL that begins with "//" gets the "https:" scheme prefixed.
                    if (StringUtils2.startsWith(face, "//", false)) {
                        face = "https:".concat(face);
                    }
                    String sign = item.optString("sign", "");
                    UtilsKt.checkNotNullExpressionValue("optString(...)", sign);
                    // The VIP flag is true only when vip.vipType is above 0. The followed and
                    // special flags come from the view's id sets, and 128 is passed through as
                    // given.
                    users.add(new FollowingUser(mid, name, face, sign, (vip != null ? vip.optInt("vipType", 0) : 0) > 0, followingView.followedIds.contains(mid), followingView.specialIds.contains(mid), 128));
                }
                followingView.users.addAll(users);
                // Without an offset, the pages fetched so far times pageSize is compared with
                // total before page is incremented. For example, page 2 with pageSize 20 and total
                // 45 gives 40 < 45, so more remains.
                followingView.hasMore = this.offset != null ? jSONObject.optBoolean("has_more") : followingView.page * this.pageSize < total;
                followingView.page++;
                if (this.reset) {
                    // The adapter gets a fresh snapshot of every accumulated user, not only this
                    // page.
                    userListAdapter.items = CollectionsKt.toList(followingView.users);
                    userListAdapter.notifyDataSetChanged();
                    return;
                }
                userListAdapter.getClass();
                if (!users.isEmpty()) {
                    // The insertion point counts the header row, so with 10 items and a header the
                    // new rows start at adapter position 11.
                    int start = userListAdapter.items.size() + (userListAdapter.hasHeader ? 1 : 0);
                    userListAdapter.items = CollectionsKt.plus(userListAdapter.items, users);
                    userListAdapter.notifyItemRangeInserted(start, users.size());
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns, and the throw only satisfies the compiler. JSON
            // exceptions from getJSONObject leave unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is rethrown as it is,
        // without wrapping or a throws clause.
        throw (T) thrown;
    }
}
