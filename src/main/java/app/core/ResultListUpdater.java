/*
 * Runs after a page load for DynamicFeedView. It resets the loading state, checks the tab, merges
 * the page into the per-tab list and the adapter, updates the cache and status notice, and reports
 * success to an optional callback. A page either replaces the tab's items or is appended, with
 * bvid de-duplication only on tab 0. Loading state is cleared before the tab check, so a stale
 * result still ends the loading indicator.
 */
package app.core;

import android.content.Context;

import android.view.View;
import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Applies one loaded page of items to a DynamicFeedView tab. Results for a tab that is no longer
 * current are dropped.
 */
public final class ResultListUpdater implements Runnable {
    public final DynamicFeedView view;
    /**
     * When true the spinner stays visible; it also suppresses the empty-append follow-up at the
     * end.
     */
    public final boolean showLoading;
    public final int key;
    public final ActionFunction callback;
    public final List items;
    /**
     * True replaces the tab's items; false appends the page.
     */
    public final boolean replace;
    /**
     * When set, a replace compares the new first bvid with previousTopId to choose between a
     * fresh-update notice and a cached-time notice.
     */
    public final boolean checkDynamic;
    public final String previousTopId;

    public ResultListUpdater(DynamicFeedView folderSorter, boolean z, int i, ActionFunction actionFunction, List list, boolean z2, boolean z3, String str) {
        this.view = folderSorter;
        this.showLoading = z;
        this.key = i;
        this.callback = actionFunction;
        this.items = list;
        this.replace = z2;
        this.checkDynamic = z3;
        this.previousTopId = str;
    }

    @Override
    public final void run() {
        DynamicFeedView view = this.view;
        view.loading = false;
        ClickAction2 eventListener = view.eventSink;
        SelectionAdapter adapter = view.gridAdapter;
        boolean showLoading = this.showLoading;
        if (!showLoading) {
            view.loadingSpinner.setVisibility(View.GONE);
        }
        view.scrollHelper.finishLoading(true);
        // Any pending cancel hook is called once and cleared, even for a stale tab.
        ItemSource pageListener = view.cancelable;
        if (pageListener != null) {
            pageListener.invoke();
        }
        view.cancelable = null;
        int currentTab = view.currentTab;
        int i = this.key;
        ActionFunction callback = this.callback;
        if (i != currentTab) {
            // Stale result: the callback gets false and nothing else changes.
            if (callback != null) {
                callback.invoke(Boolean.FALSE);
                return;
            }
            return;
        }
        List list = this.items;
        boolean replace = this.replace;
        int loadedCount;
        if (list != null) {
            // A fresh load of tab 0 with no selected item clears the main activity's unread count
            // and notifies its listener, but only when the count was non-zero.
            if (i == 0 && view.selectedItemId == 0 && replace) {
                Context context = view.getContext();
                NativeMainActivity nativeMainActivity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                if (nativeMainActivity != null) {
                    BadgeUpdater nativeMainStateHolder = nativeMainActivity.getForegroundState();
                    if (nativeMainStateHolder != null && nativeMainStateHolder.dynamicUnread != 0) {
                        nativeMainStateHolder.dynamicUnread = 0;
                        MainActivityAction mainActivityAction = nativeMainStateHolder.dynamicListener;
                        if (mainActivityAction != null) {
                            mainActivityAction.invoke();
                        }
                    }
                }
            }
            LinkedHashMap itemsByTab = view.itemsByTab;
            // Creates the tab's list on first use, so later appends always have a target.
            Object obj = itemsByTab.get(i);
            List mutableList2 = (List) obj;
            if (obj == null) {
                ArrayList arrayList = new ArrayList();
                itemsByTab.put(i, arrayList);
                mutableList2 = arrayList;
            }
            List list2 = mutableList2;
            if (replace) {
                list2.clear();
                list2.addAll(list);
                adapter.replaceItems(CollectionUtils.toList(list2));
                loadedCount = list.size();
            } else {
                boolean isEmpty;
                List list3;
                if (i == 0) {
                    // Skip items whose bvid is already shown on this tab.
                    HashSet hashSet = new HashSet();
                    Iterator it = list2.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        String str = ((VideoItem) it.next()).bvid;
                        if (str.length() > 0) {
                            hashSet.add(str);
                        }
                    }
                    List arrayList2 = new ArrayList();
                    list3 = arrayList2;
                    Iterator it2 = list.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        Object next = it2.next();
                        VideoItem videoItem = (VideoItem) next;
                        String str2 = videoItem.bvid;
                        // Empty bvids are always kept; others are kept once, repeats within the
                        // page included: shown {A, B} and page [B, "", C, C] keep ["", C].
                        if (str2.length() != 0) {
                            isEmpty = false;
                        } else {
                            isEmpty = true;
                        }
                        if (isEmpty) {
                            arrayList2.add(next);
                        } else if (hashSet.add(str2)) {
                            arrayList2.add(next);
                        }
                    }
                } else {
                    list3 = list;
                }
                list2.addAll(list3);
                adapter.appendItems(list3);
                // Counts only the items kept after filtering, so a page made only of duplicates
                // yields 0.
                loadedCount = list3.size();
            }
            // Caching needs a non-empty replace and, on tab 0, no selected item.
            if (replace && !list.isEmpty() && (i != 0 || view.selectedItemId == 0)) {
                if (this.checkDynamic) {
                    VideoItem videoItem2 = (VideoItem) CollectionUtils.firstOrNull(list);
                    String str3;
                    if (videoItem2 != null) {
                        str3 = videoItem2.bvid;
                    } else {
                        str3 = null;
                    }
                    // A new top item caches the page and sends a just-now notice keyed by tab and
                    // refresh time; the same top item leaves the cache alone and shows the stored
                    // refresh time, skipped when that label is empty.
                    if (!UtilsKt.areEqual(this.previousTopId, str3)) {
                        view.cacheItems(i, list);
                        String sb = "dynamic:" + i + ":" + DynamicFeedView.getRefreshTime(i);
                        String string = view.getContext().getString(R.string.dynamic_updated_just_now);
                        UtilsKt.checkNotNullParam("getString(...)", string);
                        eventListener.send(new StatusNotice(sb, string));
                    } else {
                        long refreshTime = DynamicFeedView.getRefreshTime(i);
                        AppPrefs.INSTANCE.getClass();
                        String formatRelativeTime = AppPrefs.cacheUpdatedLabel(refreshTime);
                        if (formatRelativeTime.length() > 0) {
                            String str4 = "dynamic:" + i + ":" + refreshTime;
                            eventListener.send(new StatusNotice(str4, formatRelativeTime));
                        }
                    }
                } else {
                    view.cacheItems(i, list);
                }
            }
        } else {
            loadedCount = 0;
        }
        if (callback != null) {
            boolean z;
            // True only for a non-null, non-empty page, even if de-duplication kept nothing.
            if (list != null && !list.isEmpty()) {
                z = true;
            } else {
                z = false;
            }
            callback.invoke(Boolean.valueOf(z));
        }
        if (replace && list != null) {
            view.onTabNearEnd(i, 6);
        } else {
            // An append that added nothing while no spinner is shown calls onPageAppended, for
            // example when every item was a duplicate.
            if (!replace && !showLoading && list != null && loadedCount == 0) {
                view.onPageAppended(i, 5);
            }
        }
    }
}
