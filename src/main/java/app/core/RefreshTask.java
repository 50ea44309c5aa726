/*
 * Applies a finished background load to a FavoritesGridView on the thread that runs it. Mode 0
 * fills the collections list and updates the per-collection badge counts, and any other mode fills
 * the favorites list and shows a saved error. Both paths clear the loading state and run the
 * pending callback once, and only then, if the view is still attached, replace its list and
 * rebuild it.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvetix.bt.NativeMainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RefreshTask implements Runnable {
    /**
     * 0 selects the collections path, and every other value selects the favorites path.
     */
    public final int mode;
    public final FavoritesGridView target;
    /**
     * Loaded items; their references are copied into the view's own list, so the view keeps its
     * list object.
     */
    public final ArrayList items;

    public RefreshTask(FavoritesGridView favoritesGridView, ArrayList arrayList, int i) {
        this.mode = i;
        this.target = favoritesGridView;
        this.items = arrayList;
    }

    @Override
    public final void run() {
        int i = this.mode;
        NativeMainActivity nativeMainActivity = null;
        switch (i) {
            case 0:
                FavoritesGridView view = target;
                ArrayList items = this.items;
                view.loading = false;
                ArrayList collectionItems = view.collectionItems;

                view.progressBar.setVisibility(View.GONE);
                view.focusHelper.finishLoading(true);
                // The callback runs even when the view is detached, and is cleared so it runs at
                // most once.
                if (view.pendingCallback != null) {
                    view.pendingCallback.invoke();
                }
                view.pendingCallback = null;
                // When detached, the loaded items are dropped and initialized is left unchanged.
                if (view.isAttachedToWindow()) {
                    view.initialized = true;
                    collectionItems.clear();
                    collectionItems.addAll(items);
                    if (AppPrefs.isBadgeHintsEnabled()) {
                        // The stored counts are kept per account, under a key built from the
                        // account prefix.
                        Map<String, Integer> fetchIntMapStrict = AppPrefs.getIntMap(AppPrefs.accountPrefix() + "badge_col_counts");
                        // Collections whose item count grew since the counts were last saved
                        ArrayList arrayList = new ArrayList();
                        for (Object obj : items) {
                            CollectionInfo videoItem2 = (CollectionInfo) obj;
                            long j = videoItem2.id;
                            int i2 = videoItem2.total;
                            Integer num = fetchIntMapStrict.get(String.valueOf(j));
                            // A missing count is compared with the total itself and so never
                            // counts as growth. For example, stored 5 against total 8 is selected,
                            // while a collection seen for the first time is not.
                            if ((num != null ? num.intValue() : i2) < i2) {
                                arrayList.add(obj);
                            }
                        }
                        ArrayList arrayList2 = new ArrayList(arrayList.size());
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            arrayList2.add(Long.valueOf(((CollectionInfo) it.next()).id));
                        }
                        // Replaces the previous selection with the ids of the grown collections,
                        // in item order.
                        view.selectedCollectionIds = new java.util.LinkedHashSet(arrayList2);
                        // Sizes the map for the items at the 0.75 load factor, with 16 as the
                        // floor. For example, 10 items give 14, which is raised to 16, and 30
                        // items give 41.
                        int hashMapCapacity = items.size() < 3 ? items.size() + 1 : (int) (items.size() / 0.75f + 1.0f);
                        if (hashMapCapacity < 16) {
                            hashMapCapacity = 16;
                        }
                        LinkedHashMap linkedHashMap = new LinkedHashMap(hashMapCapacity);
                        for (Object obj2 : items) {
                            CollectionInfo item = (CollectionInfo) obj2;
                            linkedHashMap.put(String.valueOf(item.id), Integer.valueOf(item.total));
                        }
                        // Saving the current totals means the next load counts growth only from
                        // this refresh.
                        AppPrefs.saveIntMap(AppPrefs.accountPrefix() + "badge_col_counts", linkedHashMap);
                        Context context = view.getContext();
                        if (context instanceof NativeMainActivity) {
                            nativeMainActivity = (NativeMainActivity) context;
                        }
                        if (nativeMainActivity != null) {
                            BadgeUpdater mainActivityBadge = nativeMainActivity.liveState();
                            if (mainActivityBadge != null) {
                                // Clears the main activity's other-unread count and notifies its
                                // listener, if it has one.
                                mainActivityBadge.otherUnread = 0;
                                MainActivityAction action2 = mainActivityBadge.dynamicListener;
                                if (action2 != null) {
                                    action2.invoke();
                                }
                            }
                        }
                    }
                    view.rebuildList(true);
                    return;
                }
                return;
            default:
                FavoritesGridView favoritesView = target;
                ArrayList favorites = this.items;
                favoritesView.loading = false;
                favoritesView.progressBar.setVisibility(View.GONE);
                favoritesView.focusHelper.finishLoading(true);
                if (favoritesView.pendingCallback != null) {
                    favoritesView.pendingCallback.invoke();
                }
                favoritesView.pendingCallback = null;
                if (favoritesView.isAttachedToWindow()) {
                    favoritesView.initialized = true;
                    favoritesView.favoriteItems.clear();
                    favoritesView.favoriteItems.addAll(favorites);
                    favoritesView.rebuildList(true);
                    // The error toast appears only while attached. A detached view keeps lastError
                    // for the next run.
                    if (favoritesView.lastError != null) {
                        Toast.makeText(favoritesView.getContext(), favoritesView.lastError, Toast.LENGTH_LONG).show();
                    }
                    favoritesView.lastError = null;
                    return;
                }
                return;
        }
    }
}
