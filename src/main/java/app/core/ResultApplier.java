/*
 * Applies the outcome of a paged list request to the screen that asked for it, in one of two modes
 * chosen by the constructor. Mode 1 appends a page to the saved video list of an UpSpaceActivity;
 * mode 0 loads or appends live room items for a ChipOption and its BlurContainer. Each mode first
 * compares requestId with the target's current request counter and drops results that no longer
 * match. It then clears the loading flag, reads totals from the JSON response and decides whether
 * more pages remain.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

import com.elvetix.bt.UpSpaceActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultApplier implements Runnable {

    /**
     * Holds either a ChipOption or an UpSpaceActivity, and payload is the matching BlurContainer
     * or ArrayList. The mode field tells run which casts apply.
     */
    public final Object target;
    public final JSONObject response;
    /**
     * In mode 1 this text is shown as a toast when response is null. In mode 0 it serves only as
     * the key under which the item list is cached.
     */
    public final String errorMessage;
    public final int requestId;
    public final int page;
    public final Object payload;
    public final int mode;
    public final int pageSize;

    public ResultApplier(int requestId, ChipOption target, BlurContainer payload, JSONObject response, int page, String errorMessage, int pageSize) {
        this.mode = 0;
        this.requestId = requestId;
        this.target = target;
        this.payload = payload;
        this.response = response;
        this.page = page;
        this.errorMessage = errorMessage;
        this.pageSize = pageSize;
    }

    public ResultApplier(UpSpaceActivity target, int requestId, JSONObject response, String errorMessage, ArrayList payload, int page, int pageSize) {
        this.mode = 1;
        this.target = target;
        this.requestId = requestId;
        this.response = response;
        this.errorMessage = errorMessage;
        this.payload = payload;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 1:
                // Result of loading the collected videos page of an up space
                UpSpaceActivity targetActivity = (UpSpaceActivity) this.target;
                ArrayList arrayList = (ArrayList) this.payload;
                int defaultPageSize = targetActivity.pageSize;
                // A finishing activity, or a newer request generation, makes this result stale. It
                // is dropped before any state changes, so the newer request's loading flag stays
                // as it is.
                if (targetActivity.isFinishing() || this.requestId != targetActivity.savedListGeneration) {
                    return;
                }
                targetActivity.savedListLoading = false;
                if (targetActivity.loadingBar != null) {
                    targetActivity.loadingBar.setVisibility(View.GONE);
                }
                // A null response leaves savedList and savedListPage unchanged; a toast appears
                // only when a message was supplied.
                if (this.response == null) {
                    if (this.errorMessage != null) {
                        Toast.makeText(targetActivity, this.errorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                    return;
                }
                targetActivity.savedList.addAll(arrayList);
        // The per-page size is 100 when pageSize equals the activity's tabFavorites value, and 50
        // otherwise.
        int perPage = this.pageSize == targetActivity.tabFavorites
                ? 100
                : 50;
        // An explicit has_more in the response takes precedence. Without it, more pages are
        // assumed while page * perPage is below count; for example, page 2 at 50 per page gives
        // 100 < 130, so more remain.
        boolean hasMore = this.response.optBoolean("has_more", ((long) (this.page * perPage)) < ((long) this.response.optInt("count")));
                targetActivity.savedListHasMore = hasMore;
                // The page counter advances only after a non-null response.
                targetActivity.savedListPage++;
                // The adapter is refreshed only while the saved list is the list on screen;
                // otherwise the new items just wait in savedList.
                if (targetActivity.listMode == ListMode.SAVED_LIST && targetActivity.videoAdapter != null) {
                    targetActivity.videoAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                JSONArray jsonArray;
                ChipOption spinner = (ChipOption) this.target;
                BlurContainer blurContainer = (BlurContainer) this.payload;

                // A response for an older requestId is ignored completely, including the loading
                // flag.
                if (this.requestId == spinner.requestId) {

                    spinner.loading = false;


                    PageMode pageMode = blurContainer.getMode();
                    ArrayList items = spinner.items;

                    PageMode live = PageMode.LIVE;

                    if (pageMode == live) {
                        blurContainer.updateLoadingIndicator();
                    }

                    if (this.response != null) {
                        int currentPage = this.page;
                        // The total is read only with the first page. It comes from numResults
                        // inside pageinfo.live_room when present and not negative, otherwise from
                        // the top-level numResults, otherwise -1.
                        if (currentPage == 1) {
                            JSONObject pageinfo = this.response.optJSONObject("pageinfo");
                            if (pageinfo != null) {
                                JSONObject liveRoom = pageinfo.optJSONObject("live_room");

                                if (liveRoom != null) {
                                    long optTotal = liveRoom.optLong("numResults", -1);
                                    Long liveTotal;
                                    if (optTotal >= 0) {
                                        liveTotal = optTotal;
                                    } else {
                                        liveTotal = null;
                                    }
                                    if (liveTotal != null) {
                                        spinner.count = liveTotal;
                                    } else {
                                        spinner.count = this.response.optLong("numResults", -1);
                                    }
                                } else {
                                    spinner.count = this.response.optLong("numResults", -1);
                                }
                            } else {
                                spinner.count = this.response.optLong("numResults", -1);
                            }
                            blurContainer.updateTabCounts();
                        }

                        // Items come from result.live_room when result is an object, otherwise
                        // from result as an array, otherwise from an empty array, so later code
                        // never sees null.
                        JSONObject resultObject = this.response.optJSONObject("result");
                        if (resultObject != null) {
                            jsonArray = resultObject.optJSONArray("live_room");
                        } else {
                            jsonArray = null;
                        }
                        if (jsonArray == null) {
                            jsonArray = this.response.optJSONArray("result");
                            if (jsonArray == null) {
                                jsonArray = new JSONArray();
                            }
                        }

                        ArrayList parsed = BlurContainer.parseResultItems(jsonArray, true);
                        // Page 1 replaces the contents of both the list and the adapter; later
                        // pages append only the newly parsed items to both.
                        if (currentPage == 1) {
                            items.clear();
                            items.addAll(parsed);
                            blurContainer.getLiveAdapter().replaceItems(CollectionUtils.toList(items));
                            if (blurContainer.getMode() == live) {
                                if (!(items.isEmpty())) {
                                    blurContainer.getEmptyText().setVisibility(View.GONE);
                                }
                                blurContainer.focusDefault();
                            }
                        } else {
                            items.addAll(parsed);
                            blurContainer.getLiveAdapter().appendItems(parsed);
                        }
                        // The whole accumulated list, not only this page, is cached after every
                        // page.
                        spinner.cache.put(this.errorMessage, CollectionUtils.toList(items));


                        boolean whitelistOnly = KidsMode.isWhitelistOnlyFollowed();
                        int size = parsed.size();
                        int length = jsonArray.length();
                        long total = spinner.count;

                        int nextPageSize = this.pageSize;
                        // When shouldLoadMore asks for another page, given the whitelist setting,
                        // the parsed and raw counts, the page and the total, the page counter
                        // advances and the next load starts at once; the empty state is skipped
                        // because more items may still arrive.
                        if (ActionDispatcher.shouldLoadMore(whitelistOnly, size, length, currentPage, total, nextPageSize)) {
                            spinner.page++;
                            blurContainer.loadLive(nextPageSize - 1);
                            return;
                        } else if (blurContainer.getMode() == live
                                && items.isEmpty()) {
                            blurContainer.showEmptyState(live);
                            return;
                        } else {
                            return;
                        }
                    }

                    return;
                }

                return;
        }
    }
}
