/*
 * Two-argument callback whose behaviour is picked by kind, with state holding the object it works
 * on. Kinds 0, 1 and 5 take a video and its card view and open card option menus. Kinds 2, 3, 4
 * and 6 take two tab indices, swap those tabs in a panel's lists and tab row, and save the order
 * as a string list in AppPrefs. Kind 7 and every other kind take a text and a start index and
 * return the next delimiter match as index and length, or null.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public final class ItemBinder implements BinaryFunction {
    /**
     * Selects the branch of apply; 0 to 7 have their own cases and any other value takes the
     * list-of-strings delimiter search.
     */
    public final int kind;
    /**
     * Cast to a different type in each branch, so it must match kind: a panel view for kinds 0 to
     * 6, a char array for 7, and a list of strings otherwise.
     */
    public final Object state;

    public ItemBinder(int kind, Object state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        // Lower bound for the id-to-definition map capacity in kinds 2 and 3.
        int minCapacity = 16;
        switch (this.kind) {
            // Options appear only in favorites mode. Outside a folder only folder cards get a
            // menu; inside a folder only non-collection cards do. The branch returns UNIT either
            // way.
            case 0: {
                FavoritesGridView favoritesView = (FavoritesGridView) this.state;
                CardOptionsHelper helper = favoritesView.keyNavigator;
                VideoItem video = (VideoItem) obj;
                View view = (View) obj2;
                UtilsKt.checkParameterIsNotNull("video", video);
                UtilsKt.checkParameterIsNotNull("view", view);
                if (favoritesView.isFavorites) {
                    if (!favoritesView.inFolder) {
                        if (video.isFavoriteFolderCard) {
                            ArrayList favoriteItems = favoritesView.favoriteItems;
                            int size = favoriteItems.size();
                            // i counts folders passed before the match and position is the scan
                            // index. If the scan runs off the end, i becomes -1. Example: aid
                            // equal to the third folder's id gives i = 2.
                            int i = 0;
                            int position = 0;
                            // Find the index of the folder that this card represents
                            while (true) {
                                if (position >= size) {
                                    i = -1;
                                    break;
                                }
                                Object next = favoriteItems.get(position);
                                position++;
                                if (((FolderInfo) next).folderId == video.aid) {
                                    break;
                                }
                                i++;
                            }
                            // A folder card whose id matches no entry in favoriteItems gets no
                            // menu.
                            if (i >= 0) {
                                // Every folder handler gets the folder index i plus its own action
                                // code, 0 to 3. Creating a folder does not depend on i, so it uses
                                // a ViewAction instead.
                                CardOptionsHelper.show2(helper, video, view,
                                        java.util.Arrays.asList(new CardOption[]{
                                                new CardOption(R.drawable.ic_folder_move, R.string.card_option_move_folder,
                                                        new FolderActionHandler(favoritesView, i, 0)),
                                                new CardOption(R.drawable.ic_edit, R.string.card_option_rename_folder,
                                                        new FolderActionHandler(favoritesView, i, 1)),
                                                new CardOption(R.drawable.ic_add, R.string.card_option_new_folder,
                                                        new ViewAction(favoritesView, 4)),
                                                new CardOption(R.drawable.ic_clean, R.string.card_option_clean_folder,
                                                        new FolderActionHandler(favoritesView, i, 2)),
                                                new CardOption(R.drawable.ic_delete, R.string.card_option_delete_folder,
                                                        new FolderActionHandler(favoritesView, i, 3))}), 8);
                            }
                        }
                    } else if (!video.isCollectionCard()) {
                        // Cards inside a folder get remove, move and copy, all handled by the view
                        // itself with codes 5 to 7.
                        CardOptionsHelper.show2(helper, video, view,
                                java.util.Arrays.asList(new CardOption[]{
                                        new CardOption(R.drawable.ic_delete, R.string.card_option_remove_favorite_title,
                                                new ViewAction(favoritesView, 5)),
                                        new CardOption(R.drawable.ic_file_move, R.string.card_option_move_to_folder,
                                                new ViewAction(favoritesView, 6)),
                                        new CardOption(R.drawable.ic_content_copy, R.string.card_option_copy_to_folder,
                                                new ViewAction(favoritesView, 7))}), 8);
                    }
                }
                return MediaHelper.UNIT;
            }
            // Only watch-later panels react. In selection mode the press toggles the video's
            // selection instead of opening the menu.
            case 1: {
                VideoGridPanel gridPanel = (VideoGridPanel) this.state;
                VideoItem video = (VideoItem) obj;
                View view = (View) obj2;
                UtilsKt.checkParameterIsNotNull("video", video);
                UtilsKt.checkParameterIsNotNull("view", view);
                if (gridPanel.isWatchLater) {
                    if (gridPanel.selectionMode) {
                        gridPanel.toggleSelection(video);
                    } else {
                        List asList = java.util.Arrays.asList(new CardOption[]{
                                new CardOption(R.drawable.ic_delete, R.string.card_option_remove_watch_later_title,
                                        new ActionHandler(gridPanel, 5)),
                                new CardOption(R.drawable.ic_check, R.string.watch_later_batch_delete,
                                        new ActionHandler(gridPanel, 6)),
                                new CardOption(R.drawable.ic_delete, R.string.watch_later_clear_viewed,
                                        new ActionHandler(gridPanel, 7))});
                        CardOptionsHelper.show2(gridPanel.keyHandler, video, view, asList, 8);
                    }
                }
                return MediaHelper.UNIT;
            }
            // obj and obj2 are tab indices. Nothing changes unless both are distinct and inside
            // tabIds. The branch swaps tab ids and labels, repositions one label in the bar, then
            // saves the order.
            case 2: {
                FollowingView followingView = (FollowingView) this.state;
                int intValue = (Integer) obj;
                int intValue2 = (Integer) obj2;
                ViewGroup viewGroup = followingView.categoryBar;
                ArrayList arrayList = followingView.tabLabels;
                ArrayList arrayList2 = followingView.tabIds;
                if (intValue != intValue2 && intValue >= 0 && intValue < arrayList2.size() && intValue2 >= 0
                        && intValue2 < arrayList2.size()) {
                    int intValue3 = ((Number) arrayList2.get(intValue)).intValue();
                    arrayList2.set(intValue, arrayList2.get(intValue2));
                    arrayList2.set(intValue2, intValue3);
                    // view4 is the label at intValue2 before the swap. It is the only label moved
                    // in the bar, to child position intValue. Example with labels A, B, C and
                    // indices 1 and 2: both lists become A, C, B, and moving C to position 1 gives
                    // the same bar order.
                    TextView view4 = (TextView) arrayList.get(intValue2);
                    TextView view5 = (TextView) arrayList.get(intValue);
                    arrayList.set(intValue, (TextView) arrayList.get(intValue2));
                    arrayList.set(intValue2, view5);
                    // The bar is checked for null only after the lists are swapped, so an
                    // uninitialized bar fails after the lists are already changed.
                    if (viewGroup == null) {
                        UtilsKt.throwUninitialized("categoryBar");
                        throw null;
                    }
                    viewGroup.removeView(view4);
                    viewGroup.addView(view4, intValue);
                    List tabDefs = followingView.tabDefs;
                    // Sizes the map for all definitions, with at least the minCapacity of 16.
                    int capacity = AppContextHolder.hashMapCapacity(IterableUtils.collectionSizeOrDefault(tabDefs, 10));
                    LinkedHashMap linkedHashMap = new LinkedHashMap<>(capacity >= 16 ? capacity : minCapacity);
                    Iterator iterator = tabDefs.iterator();
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        // Keys each definition triple by its tab id, stored in the third slot, so
                        // the swapped id list can be mapped back to definitions.
                        linkedHashMap.put(((Number) ((ValueTriple) next).third).intValue(), next);
                    }
                    // Collects the string in each triple's first slot in the new id order. Ids
                    // with no definition are skipped.
                    ArrayList arrayList3 = new ArrayList<>();
                    int size = arrayList2.size();
                    int position = 0;
                    while (position < size) {
                        Object tabId = arrayList2.get(position);
                        position++;
                        ValueTriple triple = (ValueTriple) linkedHashMap.get(((Number) tabId).intValue());
                        String str = triple != null ? (String) triple.first : null;
                        if (str != null) {
                            arrayList3.add(str);
                        }
                    }
                    // Definitions whose key is not in the list yet are appended in definition
                    // order, so every definition appears once in the saved order.
                    ArrayList mutableList = CollectionUtils.toMutableList(arrayList3);
                    for (ValueTriple triple : (List<ValueTriple>) tabDefs) {
                        if (!mutableList.contains(triple.first)) {
                            mutableList.add(triple.first);
                        }
                    }
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    AppPrefs.saveStringList("following_tab_order", mutableList);
                }
                return MediaHelper.UNIT;
            }
            // Same swap as kind 2 for the history sidebar, except that the search button is placed
            // again after the tab with id 0.
            case 3: {
                HistorySidebarView sidebarView = (HistorySidebarView) this.state;
                int intValue4 = (Integer) obj;
                int intValue5 = (Integer) obj2;
                ImageView imageView = sidebarView.searchButton;
                ViewGroup viewGroup2 = sidebarView.tabRow;
                ArrayList arrayList4 = sidebarView.tabViews;
                ArrayList arrayList5 = sidebarView.tabIds;
                if (intValue4 != intValue5 && intValue4 >= 0 && intValue4 < arrayList5.size() && intValue5 >= 0
                        && intValue5 < arrayList5.size()) {
                    int intValue6 = ((Number) arrayList5.get(intValue4)).intValue();
                    arrayList5.set(intValue4, arrayList5.get(intValue5));
                    arrayList5.set(intValue5, intValue6);
                    // Both views are swapped in the list, but in the row only view7, first found
                    // at intValue5, is moved to intValue4.
                    TextView view6 = (TextView) arrayList4.get(intValue4);
                    TextView view7 = (TextView) arrayList4.get(intValue5);
                    arrayList4.set(intValue4, view7);
                    arrayList4.set(intValue5, view6);
                    if (imageView == null) {
                        UtilsKt.throwUninitialized("historySearchButton");
                        throw null;
                    }
                    // The search button is taken out before the tab moves, so the tab insert index
                    // does not count the button. It is then put back right after the tab with id
                    // 0. Example: ids 0, 1, 2 with tabs 0 and 1 swapped give 1, 0, 2, and the
                    // button goes in at child index 2.
                    viewGroup2.removeView(imageView);
                    viewGroup2.removeView(view7);
                    viewGroup2.addView(view7, intValue4);
                    // The search button follows the tab with id 0
                    int indexOf = arrayList5.indexOf(0);
                    // When no tab has id 0, the button stays out of the row.
                    if (indexOf >= 0) {
                        viewGroup2.addView(imageView, indexOf + 1);
                    }
                    List tabDefinitions = sidebarView.tabDefinitions;
                    int capacity = AppContextHolder.hashMapCapacity(IterableUtils.collectionSizeOrDefault(tabDefinitions, 10));
                    LinkedHashMap linkedHashMap2 = new LinkedHashMap<>(capacity >= 16 ? capacity : minCapacity);
                    Iterator iterator = tabDefinitions.iterator();
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        // Uses kotlin.Triple rather than ValueTriple, but maps id to definition
                        // the same way as kind 2.
                        linkedHashMap2.put(((Number) ((kotlin.Triple) next).getThird()).intValue(), next);
                    }
                    ArrayList arrayList6 = new ArrayList<>();
                    int size = arrayList5.size();
                    int position = 0;
                    while (position < size) {
                        Object tabId = arrayList5.get(position);
                        position++;
                        kotlin.Triple triple = (kotlin.Triple) linkedHashMap2.get(((Number) tabId).intValue());
                        String str3 = triple != null ? (String) triple.getFirst() : null;
                        if (str3 != null) {
                            arrayList6.add(str3);
                        }
                    }
                    ArrayList mutableList2 = CollectionUtils.toMutableList(arrayList6);
                    for (kotlin.Triple triple : (List<kotlin.Triple>) tabDefinitions) {
                        if (!mutableList2.contains(triple.getFirst())) {
                            mutableList2.add(triple.getFirst());
                        }
                    }
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    // Saved under its own key, separate from the following tabs' order.
                    AppPrefs.saveStringList("history_tab_order", mutableList2);
                }
                return MediaHelper.UNIT;
            }
            // The swap is applied in order: categories, then the saved order, then the tab views
            // and row, then each per-tab state list, and last the selected index and tab colours.
            case 4: {
                CategoryPanel categoryPanel = (CategoryPanel) this.state;
                int intValue7 = (Integer) obj;
                int intValue8 = (Integer) obj2;
                ViewGroup viewGroup3 = categoryPanel.tabRow;
                ArrayList arrayList7 = categoryPanel.tabViews;
                if (intValue7 != intValue8 && intValue7 >= 0 && intValue7 < categoryPanel.categories.size()
                        && intValue8 >= 0 && intValue8 < categoryPanel.categories.size()) {
                    // The categories list is copied, swapped and assigned back, not changed in
                    // place.
                    ArrayList mutableList3 = CollectionUtils.toMutableList(categoryPanel.categories);
                    CategoryItem swap = (CategoryItem) mutableList3.get(intValue7);
                    mutableList3.set(intValue7, mutableList3.get(intValue8));
                    mutableList3.set(intValue8, swap);
                    categoryPanel.categories = mutableList3;
                    // The saved order lists category ids in their new order.
                    ArrayList arrayList8 = new ArrayList<>(IterableUtils.collectionSizeOrDefault(mutableList3, 10));
                    int size = mutableList3.size();
                    int position = 0;
                    while (position < size) {
                        Object item = mutableList3.get(position);
                        position++;
                        arrayList8.add(((CategoryItem) item).id);
                    }
                    ArrayList mutableList4 = CollectionUtils.toMutableList(arrayList8);
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    // Live tab ids missing from the categories are appended, so they still appear
                    // in the saved order.
                    for (String str5 : (Set<String>) AppPrefs.liveTabIdMap().keySet()) {
                        if (!mutableList4.contains(str5)) {
                            mutableList4.add(str5);
                        }
                    }
                    AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                    AppPrefs.saveStringList("live_tab_order", mutableList4);
                    // view8, taken from intValue8, is the label moved to row position intValue7,
                    // as in kind 2.
                    TextView view8 = (TextView) arrayList7.get(intValue8);
                    TextView view9 = (TextView) arrayList7.get(intValue7);
                    arrayList7.set(intValue7, (TextView) arrayList7.get(intValue8));
                    arrayList7.set(intValue8, view9);
                    viewGroup3.removeView(view8);
                    viewGroup3.addView(view8, intValue7);
                    // Each per-tab collection gets the same two indices as the categories, so it
                    // stays aligned with them.
                    CommonHelpers.moveItem(categoryPanel.itemsByPage, intValue7, intValue8);
                    CommonHelpers.moveItem(categoryPanel.scrollStates, intValue7, intValue8);
                    CommonHelpers.moveItem(categoryPanel.pageNumbers, intValue7, intValue8);
                    CommonHelpers.moveItem(categoryPanel.pendingReload, intValue7, intValue8);
                    // The selection follows the tab that moved. Example: selected 2, swap 2 and 4,
                    // selected becomes 4; selected 3 stays 3.
                    int i2 = categoryPanel.selectedIndex;
                    if (i2 == intValue7) {
                        i2 = intValue8;
                    } else if (i2 == intValue8) {
                        i2 = intValue7;
                    }
                    categoryPanel.selectedIndex = i2;
                    categoryPanel.updateTabColors();
                }
                return MediaHelper.UNIT;
            }
            // Shows a single delete option. Its text and handler code, 0 or 1, depend on whether
            // the panel lists local favorites.
            case 5: {
                ManagerPanelView managerPanelView = (ManagerPanelView) this.state;
                VideoItem video = (VideoItem) obj;
                View view = (View) obj2;
                UtilsKt.checkParameterIsNotNull("video", video);
                UtilsKt.checkParameterIsNotNull("view", view);
                CardOption option = managerPanelView.isLocalFavorites
                        ? new CardOption(R.drawable.ic_delete, R.string.local_fav_remove_video,
                                new CardActionHandler(managerPanelView, 0))
                        : new CardOption(R.drawable.ic_delete, R.string.offline_cache_delete,
                                new CardActionHandler(managerPanelView, 1));
                CardOptionsHelper.show2(managerPanelView.menu, video, view, RuntimeChecks.listOf(option), 8);
                return MediaHelper.UNIT;
            }
            // Profile tab swap. Both indices must be above 1, so the first two tabs never move.
            case 6: {
                ProfileView profileView = (ProfileView) this.state;
                int intValue9 = (Integer) obj;
                int intValue10 = (Integer) obj2;
                ArrayList arrayList9 = profileView.tabViews;
                ArrayList arrayList10 = profileView.tabKeys;
                if (intValue9 != intValue10 && intValue9 > 1 && intValue10 > 1 && intValue9 >= 0
                        && intValue9 < arrayList10.size() && intValue10 >= 0 && intValue10 < arrayList10.size()) {
                    String str7 = (String) arrayList10.get(intValue9);
                    arrayList10.set(intValue9, arrayList10.get(intValue10));
                    arrayList10.set(intValue10, str7);
                    // view11, the tab first at intValue9, gets focus after refreshTabs, so focus
                    // follows the tab the user moved.
                    View view11 = (TextView) arrayList9.get(intValue9);
                    arrayList9.set(intValue9, arrayList9.get(intValue10));
                    arrayList9.set(intValue10, view11);
                    profileView.refreshTabs();
                    view11.requestFocus();
                    AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                    ArrayList arrayList11 = new ArrayList<>();
                    int size = arrayList10.size();
                    int position = 0;
                    while (position < size) {
                        Object next2 = arrayList10.get(position);
                        position++;
                        String str8 = (String) next2;
                        // The order is saved without the "info" and "messages" keys.
                        if (!UtilsKt.areEqual(str8, "info") && !UtilsKt.areEqual(str8, "messages")) {
                            arrayList11.add(next2);
                        }
                    }
                    AppPrefs.saveStringList("profile_tab_order", arrayList11);
                }
                return MediaHelper.UNIT;
            }
            // Finds the next single-character delimiter from the given index. The match length is
            // always 1, and null marks that no delimiter is left.
            case 7: {
                char[] delimiters = (char[]) this.state;
                CharSequence receiver = (CharSequence) obj;
                int intValue11 = (Integer) obj2;
                UtilsKt.checkParameterIsNotNull("$this$DelimitedRangesSequence", receiver);
                int foundIndex = TextSearch.indexOfAny(receiver, delimiters, intValue11, false);
                if (foundIndex < 0) {
                    return null;
                }
                return new SaveResult(foundIndex, 1);
            }
            // Finds the next multi-string delimiter from the given index. Converts a match of
            // index and matched string into index and the string's length.
            default: {
                List list = (List) this.state;
                CharSequence receiver2 = (CharSequence) obj;
                int intValue12 = (Integer) obj2;
                UtilsKt.checkParameterIsNotNull("$this$DelimitedRangesSequence", receiver2);
                SaveResult match;
                search: {
                    // With exactly one delimiter, a plain indexOf replaces the scan at each
                    // position.
                    if (list.size() == 1) {
                        int size = list.size();
                        if (size == 0) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        if (size != 1) {
                            throw new IllegalArgumentException("List has more than one element.");
                        }
                        String str9 = (String) list.get(0);
                        int foundIndex = StringUtils2.indexOf(receiver2, str9, intValue12, false, 4);
                        if (foundIndex >= 0) {
                            match = new SaveResult(foundIndex, str9);
                        } else {
                            match = null;
                        }
                    } else {
                        // A negative start is clamped to 0 before scanning.
                        int start = intValue12 >= 0 ? intValue12 : 0;
                        IntRange range = new IntRange2(start, receiver2.length());
                        int step = range.step;
                        int last = range.last;
                        if (receiver2 instanceof String) {
                            // The scan runs only when the range is not empty in its step
                            // direction.
                            if (step > 0 && start <= last || step < 0 && last <= start) {
                                while (true) {
                                    // At each position the delimiters are tried in list order, and
                                    // the first match wins even if a later one is longer. Example:
                                    // delimiters "a" then "ab" in "xab" match "a" at index 1,
                                    // giving a result of index 1, length 1.
                                    Iterator iterator = list.iterator();
                                    String candidate = null;
                                    while (iterator.hasNext()) {
                                        String str10 = (String) iterator.next();
                                        if (StringMatching.regionMatchesImpl(0, start, str10.length(), str10,
                                                (String) receiver2, false)) {
                                            candidate = str10;
                                            break;
                                        }
                                    }
                                    if (candidate != null) {
                                        match = new SaveResult(start, candidate);
                                        break search;
                                    }
                                    // Reaching the range's last value without a match ends the
                                    // scan with null.
                                    if (start == last) {
                                        break;
                                    }
                                    start += step;
                                }
                                match = null;
                            } else {
                                match = null;
                            }
                        } else if (step > 0 && start <= last || step < 0 && last <= start) {
                            while (true) {
                                Iterator iterator = list.iterator();
                                String candidate = null;
                                while (iterator.hasNext()) {
                                    String str12 = (String) iterator.next();
                                    if (TextSearch.regionMatches(str12, 0, receiver2, start, str12.length(), false)) {
                                        candidate = str12;
                                        break;
                                    }
                                }
                                if (candidate != null) {
                                    match = new SaveResult(start, candidate);
                                    break search;
                                }
                                if (start == last) {
                                    break;
                                }
                                start += step;
                            }
                            match = null;
                        } else {
                            match = null;
                        }
                    }
                }
                SaveResult result;
                if (match != null) {
                    // match.second holds the matched delimiter string, so its length is the length
                    // of the separator.
                    result = new SaveResult(match.first, ((String) match.second).length());
                } else {
                    result = null;
                }
                return result;
            }
        }
    }
}
