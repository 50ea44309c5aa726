/*
 * Applies the result of a category feed load to a HomeTabView, in one of two modes fixed by which
 * constructor built it. Both modes first compare the captured token with the view's loadGeneration
 * and drop the result if they differ, so only the newest load takes effect. Mode 0 ends the
 * loading state, caches the cards per category, merges queued fill cards, saves the list and then
 * calls fillRecommend. Mode 1 only ends loading and, for the visible category, replaces the cache
 * and adapter and scrolls to the top.
 */
package app.core;

import android.util.Log;

import android.view.View;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class CategoryLoadRunnable implements Runnable {
    public final int category;
    public final List cards;
    public final long token;
    public final HomeTabView host;
    public final int state;

    /**
     * Builds the mode-0 runnable; the two constructors differ only in argument order and in the
     * state they set.
     */
    public CategoryLoadRunnable(long token, HomeTabView host, int category, List list) {
        this.state = 0;
        this.token = token;
        this.host = host;
        this.category = category;
        this.cards = list;
    }

    /**
     * Builds the mode-1 runnable, which touches the cache and adapter only when the category is
     * still the visible one.
     */
    public CategoryLoadRunnable(long token, HomeTabView host, ArrayList list, int category) {
        this.state = 1;
        this.token = token;
        this.host = host;
        this.cards = list;
        this.category = category;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int state = this.state;
        int category = this.category;
        long token = this.token;
        HomeTabView homeTabView = this.host;
        List cards = this.cards;
        switch (state) {
            case 0:
                // A newer load changes loadGeneration, so a stale runnable returns here with no
                // side effects and leaves the loading flags to the newer load.
                if (token != homeTabView.loadGeneration) {
                    return;
                }
                homeTabView.loading = false;
                homeTabView.loadingBar.setVisibility(View.GONE);
                homeTabView.scrollHelper.finishLoading(true);
                // The pending listener fires once and is then cleared, so a later load does not
                // call it again.
                ItemSource requestValueProvider = homeTabView.pendingListener;
                if (requestValueProvider != null) {
                    requestValueProvider.invoke();
                }
                homeTabView.pendingListener = null;
                if (category == homeTabView.currentIndex) {
                    homeTabView.updateSubtitle();
                }
                // A null card list means the load produced nothing; loading state is still ended
                // above, but the cache, adapter and saved list stay untouched.
                if (cards != null) {
                    // Gets or creates the per-category list; it is cleared and refilled in place,
                    // so any holder of that same list object sees the new cards.
                    LinkedHashMap cache = homeTabView.videoCache;
                    Integer cacheKey = Integer.valueOf(category);
                    Object orPut = cache.get(cacheKey);
                    if (orPut == null) {
                        orPut = new ArrayList();
                        cache.put(cacheKey, orPut);
                    }
                    List list = (List) orPut;
                    list.clear();
                    list.addAll(cards);
                    if (category == homeTabView.currentIndex) {
                        // Cards for a hidden category still update the cache and the shown record,
                        // but only the visible category reaches the adapter.
                        homeTabView.videoAdapter.replaceItems(cards);
                    }
                    homeTabView.recordShown(category, cards);
                    // Removing the entry means queued fill cards for this category are merged at
                    // most once.
                    List pending = (List) homeTabView.refreshTokens.remove(Integer.valueOf(category));
                    if (pending != null) {
                        ArrayList ids = new ArrayList();
                        for (Object item : list) {
                            long id = ((VideoItem) item).aid;
                            Long boxedId = Long.valueOf(id);
                            // An aid of 0 counts as no numeric id and is left out of the seen set.
                            if (id == 0) {
                                boxedId = null;
                            }
                            if (boxedId != null) {
                                ids.add(boxedId);
                            }
                        }
                        HashSet seenIds = CollectionsKt.toHashSet(ids);
                        ArrayList keys = new ArrayList();
                        for (Object item : list) {
                            String stringId = ((VideoItem) item).bvid;
                            if (stringId.length() <= 0) {
                                stringId = null;
                            }
                            if (stringId != null) {
                                keys.add(stringId);
                            }
                        }
                        HashSet seenKeys = CollectionsKt.toHashSet(keys);
                        // Keep pending cards not yet present, matched by numeric id or else by string id
                        ArrayList orphans = new ArrayList();
                        for (Object candidate : pending) {
                            VideoItem videoItem = (VideoItem) candidate;
                            long id = videoItem.aid;
                            String stringId = videoItem.bvid;
                            // HashSet.add returns false for an id already seen, so duplicates
                            // within pending are dropped too: with cached aids {5, 7} and pending
                            // aids {7, 9, 9}, only the first 9 becomes an orphan. A card with aid
                            // 0 and an empty bvid is never kept.
                            if (id != 0L ? seenIds.add(Long.valueOf(id)) : stringId.length() > 0 ? seenKeys.add(stringId) : false) {
                                orphans.add(candidate);
                            }
                        }
                        if (!orphans.isEmpty()) {
                            // Orphans go into the cached list, so the size passed to fillRecommend
                            // below counts them.
                            list.addAll(orphans);
                            homeTabView.recordShown(category, orphans);
                            if (category == homeTabView.currentIndex) {
                                homeTabView.videoAdapter.appendItems(orphans);
                            }
                            Log.w("HomeTabView", "drained " + orphans.size() + " orphaned fill cards into cat=" + category);
                        }
                    }
                    // The tab's name, lowercased with Locale.ROOT so it does not vary with the
                    // device locale, is the key the fetched cards are saved under; orphans are not
                    // part of the saved list.
                    String lowerCase = homeTabView.tabs.get(category).name().toLowerCase(Locale.ROOT);
                    UtilsKt.checkNotNullParam("toLowerCase(...)", lowerCase);
                    HomeTabView.saveVideoList(lowerCase, cards);
                    homeTabView.failedLoads.add(category);
                    if (category == homeTabView.currentIndex) {
                        homeTabView.checkPendingRefresh();
                        homeTabView.updateRollbackButton();
                    }
                    // Continues filling from the current cached count under the same token, so a
                    // newer load still makes it stale.
                    homeTabView.fillRecommend(category, list.size(), 0, token);
                }
                return;
            // Reached for state 1, the only other value the constructors set.
            default:
                if (token != homeTabView.loadGeneration) {
                    return;
                }
                homeTabView.loading = false;
                homeTabView.loadingBar.setVisibility(View.GONE);
                // If the user switched tabs meanwhile, the result is discarded entirely, unlike
                // mode 0, which also caches hidden categories.
                if (cards != null && category == homeTabView.currentIndex) {
                    LinkedHashMap cache = homeTabView.videoCache;
                    Integer cacheKey = Integer.valueOf(category);
                    Object orPut = cache.get(cacheKey);
                    if (orPut == null) {
                        orPut = new ArrayList();
                        cache.put(cacheKey, orPut);
                    }
                    List list = (List) orPut;
                    list.clear();
                    list.addAll(cards);
                    homeTabView.videoAdapter.replaceItems(cards);
                    // Scrolls the grid to the first card of the replaced list.
                    homeTabView.videoGrid.scrollToPosition(0);
                    return;
                }
                return;
        }
    }
}
