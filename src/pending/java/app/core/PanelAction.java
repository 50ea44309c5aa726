/*
 * The action code picks one operation on a CommentPanel: switching sort order, selecting a group,
 * switching columns, returning one of its views or a new CardOptionsHelper, or, for any other
 * code, locating the current item. Sort and column switches act only when the value changes, then
 * reload and refresh the header. The locate branch either trims the placeholder row and selects
 * the match in place, or resets to date order, shows one loading row and starts a TaskRunnable4
 * with a fresh episodeStart value.
 */
package app.core;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PanelAction implements ItemSource {
    public final int action;
    public final CommentPanel panel;

    public PanelAction(int action, CommentPanel panel) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0: {
                CommentPanel panel = this.panel;
                // Re-selecting the active sort order does nothing, so no reload is triggered.
                if (!UtilsKt.areEqual(panel.sortOrder, "pubdate")) {
                    panel.sortOrder = "pubdate";
                    panel.loadNextPage();
                    panel.updateHeader();
                }
                return MediaHelper.UNIT;
            }
            case 1: {
                CommentPanel panel = this.panel;
                if (!UtilsKt.areEqual(panel.sortOrder, "click")) {
                    panel.sortOrder = "click";
                    panel.loadNextPage();
                    panel.updateHeader();
                }
                return MediaHelper.UNIT;
            }
            case 2:
                this.panel.selectGroup(0);
                return MediaHelper.UNIT;
            case 3:
                this.panel.selectGroup(1);
                return MediaHelper.UNIT;
            case 4: {
                CommentPanel panel = this.panel;
                // A column change clears currentTitle and reloads from the first page, unlike the
                // sort switches, which call loadNextPage.
                if (panel.columns != 3) {
                    panel.columns = 3;
                    panel.currentTitle = "";
                    panel.loadFirstPage();
                    panel.updateHeader();
                }
                return MediaHelper.UNIT;
            }
            case 5: {
                CommentPanel panel = this.panel;
                if (panel.columns != 2) {
                    panel.columns = 2;
                    panel.currentTitle = "";
                    panel.loadFirstPage();
                    panel.updateHeader();
                }
                return MediaHelper.UNIT;
            }
            // Cases 6 to 8 return objects instead of UNIT: the scroll view, the list container, or
            // a new CardOptionsHelper over the container.
            case 6:
                return this.panel.scrollView;
            case 7:
                return this.panel.listContainer;
            case 8: {
                FrameLayout container = this.panel.container;
                return new CardOptionsHelper(container, null, null, 6);
            }
            default: {
                CommentPanel panel = this.panel;
                // Acts only when both currentUpId and ownerMid are positive; otherwise nothing
                // changes.
                if (panel.currentUpId > 0L && panel.ownerMid > 0L) {
                    boolean byDate = UtilsKt.areEqual(panel.sortOrder, "pubdate");
                    int index = -1;
                    // A match is searched only in date order. It is the first non-placeholder item
                    // whose aid equals currentUpId, or whose bvid equals a non-empty keyword.
                    if (byDate) {
                        int position = 0;
                        for (CommentItem item : (List<CommentItem>) panel.items) {
                            JSONObject raw = item.data;
                            if (!UtilsKt.areEqual(item.id, "up_locate_current")
                                    && ((raw != null && raw.optLong("aid", 0L) == panel.currentUpId)
                                    || (panel.keyword.length() > 0 && UtilsKt.areEqual(raw != null ? raw.optString("bvid", "") : null, panel.keyword)))) {
                                index = position;
                                break;
                            }
                            position++;
                        }
                    }
                    // When a match is found, every placeholder row is removed and the match is
                    // found again by id, since removal can shift it. A placeholder at 0 and a
                    // match at 3 leave the match at 2.
                    if (index >= 0) {
                        String keepId = ((CommentItem) panel.items.get(index)).id;
                        ArrayList kept = new ArrayList<>();
                        for (Object element : panel.items) {
                            if (!UtilsKt.areEqual(((CommentItem) element).id, "up_locate_current")) {
                                kept.add(element);
                            }
                        }
                        panel.items = kept;
                        int newIdx = -1;
                        int size = kept.size();
                        for (int pos = 0; pos < size; pos++) {
                            if (UtilsKt.areEqual(((CommentItem) kept.get(pos)).id, keepId)) {
                                newIdx = pos;
                                break;
                            }
                        }
                        // The first item carrying the kept id is selected, or index 0 if none
                        // does.
                        panel.selectedIndex = newIdx >= 0 ? newIdx : 0;
                        panel.autoAdvance = true;
                        panel.failed = false;
                        panel.updateAids();
                        panel.resetItems(panel.items);
                        panel.scrollToSelected();
                    } else {
                        // With no match (including when not in date order), the panel switches to
                        // date order, rebuilds the sort bar when a footer exists, and shows a
                        // single loading row.
                        panel.sortOrder = "pubdate";
                        LinearLayout footer = panel.footer;
                        if (footer != null) {
                            panel.buildSortBar(footer);
                        }
                        // The incremented episodeStart is passed to the background task, so each
                        // locate request carries its own number.
                        int gen = ++panel.episodeStart;
                        String string = panel.activity.getString(R.string.common_loading);
                        UtilsKt.checkNotNullExpressionValue("getString(...)", string);
                        List items = UtilsKt.singletonListOf(new CommentItem("loading", string, null, 0, false, null, null, 0, 0, null, null, 8188));
                        panel.items = items;
                        panel.selectedIndex = 0;
                        panel.resetItems(items);
                        panel.executor.execute(new TaskRunnable4(gen, 13, panel));
                    }
                }
                return MediaHelper.UNIT;
            }
        }
    }
}
