/*
 * Serves two callbacks of a home tab view, chosen by mode. Mode 0 takes two tab indices and swaps
 * those tabs. It saves the resulting order to preferences, moves the label views and swaps every
 * per-tab cache so each index still follows its tab, and the selected tab stays selected. Any
 * other mode opens the card options for a video, anchored to a view. Both modes return
 * MediaHelper.UNIT.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class ReorderHandler implements BinaryFunction {
    public final int mode;
    public final HomeTabView owner;

    public ReorderHandler(HomeTabView homeTabView, int mode) {
        this.mode = mode;
        this.owner = homeTabView;
    }

    @Override // app.core.BinaryFunction
    public final Object apply(Object obj, Object obj2) {
        switch (this.mode) {
            case 0: {
                int from = ((Integer) obj).intValue();
                int to = ((Integer) obj2).intValue();
                HomeTabView homeTabView = this.owner;
                // Equal indices or ones outside the current tab count leave everything unchanged,
                // and UNIT is still returned.
                if (from != to && from >= 0 && from < homeTabView.tabs.size() && to >= 0 && to < homeTabView.tabs.size()) {
                    // The swap happens on a copy, and tabs is then replaced as a whole.
                    ArrayList tabs = CollectionsKt.toArrayList(homeTabView.tabs);
                    TabKind tabKind = (TabKind) tabs.get(from);
                    tabs.set(from, tabs.get(to));
                    tabs.set(to, tabKind);
                    homeTabView.tabs = tabs;
                    // Each saved name is the enum constant name lower-cased with Locale.ROOT, so
                    // the stored order does not depend on the device locale.
                    ArrayList names = new ArrayList(CollectionUtils.sizeOrDefault(tabs, 10));
                    Iterator it = tabs.iterator();
                    while (it.hasNext()) {
                        String name = ((TabKind) it.next()).name().toLowerCase(Locale.ROOT);
                        UtilsKt.checkNotNullExpressionValue("toLowerCase(...)", name);
                        names.add(name);
                    }
                    ArrayList order = CollectionsKt.toArrayList(names);
                    // append tab kinds that are missing from the saved order
                    java.util.Iterator iterator = TabKind.getEntries().iterator();
                    while (iterator.hasNext()) {
                        String name = ((TabKind) iterator.next()).name().toLowerCase(Locale.ROOT);
                        UtilsKt.checkNotNullExpressionValue("toLowerCase(...)", name);
                        if (!order.contains(name)) {
                            order.add(name);
                        }
                    }
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    // Stored as a string list under "home_category_order", after every enum entry
                    // has been added once.
                    AppPrefs.saveStringList("home_category_order", order);
                    TextView textView = (TextView) homeTabView.tabViews.get(to);
                    // The tabViews list swaps its two entries, so later lookups by index match the
                    // new tab order.
                    RotatedTextView textView2 = homeTabView.tabViews.get(from);
                    RotatedTextView textView3 = homeTabView.tabViews.get(to);
                    homeTabView.tabViews.set(from, textView3);
                    homeTabView.tabViews.set(to, textView2);
                    // Only the row child at to is moved, to index from. For adjacent indices such
                    // as 1 and 2, the row A, B, C, D becomes A, C, B, D, the same swap.
                    homeTabView.tabRow.removeView(textView);
                    homeTabView.tabRow.addView(textView, from);
                    // Each per-tab cache swaps its entries at from and to, and seenAidsByTab does
                    // so while holding homeTabView.lock.
                    Assertions.swapEntries(homeTabView.videoCache, from, to);
                    Assertions.swapEntries(homeTabView.pageNumbers, from, to);
                    synchronized (homeTabView.lock) {
                        Assertions.swapEntries(homeTabView.seenAidsByTab, from, to);
                    }
                    Assertions.swapEntries(homeTabView.scrollStates, from, to);
                    Assertions.swapEntries(homeTabView.pageCounts, from, to);
                    Assertions.swapEntries(homeTabView.recommendCursors, from, to);
                    Assertions.swapItems(homeTabView.failedLoads, from, to);
                    Assertions.swapItems(homeTabView.doneCategories, from, to);
                    // The selection follows its tab. If current was from, it becomes to. If
                    // current was to, it becomes from, which the variable still holds. Otherwise
                    // it stays. For example, from 1, to 2 and current 2 gives 1.
                    int current = homeTabView.currentIndex;
                    if (current == from) {
                        from = to;
                    } else if (current != to) {
                        from = current;
                    }
                    homeTabView.currentIndex = from;
                    // Tab colors are refreshed only after currentIndex holds its final value.
                    homeTabView.updateTabColors();
                }
                return MediaHelper.UNIT;
            }
            default: {
                // The arguments here are the video and the anchor view, and the parameter checks
                // reject nulls.
                VideoItem videoItem = (VideoItem) obj;
                View view = (View) obj2;
                UtilsKt.checkParameterIsNotNull("video", videoItem);
                UtilsKt.checkParameterIsNotNull("view", view);
                CardOptionsHelper.show2(this.owner.keyNavigator, videoItem, view, null, 12);
                return MediaHelper.UNIT;
            }
        }
    }
}
