package app.core;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/* Dispatches the search page's (BlurContainer) one-argument callbacks; the opcode selects the action. */
public final class ActionHandler4 implements ValueTransform {
    public final int opcode;
    public final BlurContainer owner;

    public ActionHandler4(BlurContainer owner, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
    }

    /**
     * The type of arg depends on the opcode, and a mismatch throws ClassCastException. Opcode 0
     * and the default branch return a Boolean that says whether the key was handled; opcode 5 moves
     * the focus itself and returns Boolean.TRUE. All other opcodes return MediaHelper.UNIT.
     */
    @Override public final Object invoke(Object arg) {
        switch (this.opcode) {
        case 0: {
            // D-pad key codes: 19 up, 20 down, 21 left, 22 right
            int key = ((Integer) arg).intValue();
            BlurContainer $this = this.owner;
            boolean handled = true;
            // Key 19 (up) does nothing but still reports the key as handled.
            switch (key) {
            case 19:
                break;
            case 20: {
                boolean secondaryActive = $this.getSuggestList().getVisibility() == View.VISIBLE;
                ArrayList tabs = $this.getHotRows();
                ArrayList targets;
                if (secondaryActive) {
                    targets = $this.getSuggestionRows();
                } else {
                    targets = tabs;
                }
                // targets equals primaryTabs whenever the secondary part is inactive. So this
                // branch handles that case, and the next check only runs while the secondary part
                // is active.
                if (!secondaryActive && $this.hasHotRows()) {
                    ((View) CollectionUtils.first(tabs)).requestFocus();
                    break;
                }
                // If the active secondary part has no rows, focus does not move, but the key still
                // counts as handled.
                if (secondaryActive && !targets.isEmpty()) {
                    ((View) CollectionUtils.first(targets)).requestFocus();
                }
                break;
            }
            case 21:
                // Left moves focus through focusView, while right calls requestFocus on its target
                // directly.
                $this.focusKeyboardBottom($this.getHotToggle());
                break;
            case 22:
                $this.getHistoryToggle().requestFocus();
                break;
            default:
                handled = false;
                break;
            }
            return Boolean.valueOf(handled);
        }
        case 1:
            UtilsKt.checkParameterIsNotNull("video", (VideoItem) arg);
            this.owner.openVideo((VideoItem) arg);
            return MediaHelper.UNIT;
        case 2:
            BlurContainer.addHistoryFromLayout(this.owner, ((Integer) arg).intValue());
            return MediaHelper.UNIT;
        case 3:
            UtilsKt.checkParameterIsNotNull("user", (SearchUserItem) arg);
            this.owner.openUser((SearchUserItem) arg);
            return MediaHelper.UNIT;
        case 4:
            UtilsKt.checkParameterIsNotNull("item", (BangumiItem) arg);
            this.owner.openBangumi((BangumiItem) arg);
            return MediaHelper.UNIT;
        case 5:
            ((Integer) arg).intValue();
            // The focus goes to the tab's first result here: the window's own move from the row can reach the sidebar.
            // The row is hidden once the focus has left it (the grids take it in a posted task); hiding the row that
            // holds the focus would drop it to the sidebar.
            this.owner.focusTabContent();
            View sortRow = this.owner.getSortRow();
            sortRow.post(() -> {
                if (!sortRow.hasFocus()) {
                    sortRow.setVisibility(View.GONE);
                }
            });
            return Boolean.TRUE;
        case 6:
            UtilsKt.checkParameterIsNotNull("item", (BangumiItem) arg);
            this.owner.openBangumi((BangumiItem) arg);
            return MediaHelper.UNIT;
        case 7:
            UtilsKt.checkParameterIsNotNull("video", (VideoItem) arg);
            this.owner.openLive((VideoItem) arg);
            return MediaHelper.UNIT;
        case 8:
            BlurContainer.loadMoreLive(this.owner, ((Integer) arg).intValue());
            return MediaHelper.UNIT;
        case 9:
            UtilsKt.checkParameterIsNotNull("video", (VideoItem) arg);
            this.owner.openVideo((VideoItem) arg);
            return MediaHelper.UNIT;
        case 10:
            UtilsKt.checkParameterIsNotNull("item", (BangumiItem) arg);
            this.owner.openBangumi((BangumiItem) arg);
            return MediaHelper.UNIT;
        case 11:
            ((Integer) arg).getClass();
            BlurContainer $this3 = this.owner;
            TextView tab = (TextView) CollectionUtils.getOrNull($this3.currentTabIndex(), $this3.getTabViews());
            // If there is no tab view at currentTabIndex, focus does not change.
            if (tab != null) {
                tab.requestFocus();
            }
            return MediaHelper.UNIT;
        case 12:
            UtilsKt.checkParameterIsNotNull("video", (VideoItem) arg);
            this.owner.openLive((VideoItem) arg);
            return MediaHelper.UNIT;
        case 13:
            UtilsKt.checkParameterIsNotNull("user", (SearchUserItem) arg);
            this.owner.openUser((SearchUserItem) arg);
            return MediaHelper.UNIT;
        case 14:
            int modeIndex = ((Integer) arg).intValue();
            BlurContainer $this4 = this.owner;
            PageMode mode = $this4.getTabOrder().get(modeIndex);
            // Expand only when the chosen mode is pinned and some mode is active. Every other case
            // collapses.
            if ($this4.getTabMaps().containsKey(mode) && !$this4.getResultKeys().isEmpty()) {
                // focusResults shows the row and focuses its chosen chip: the window's own move from a tab right of the
                // chips (Users) went past them to a result.
                $this4.focusResults();
                return Boolean.TRUE;
            } else {
                $this4.getSortRow().setVisibility(View.GONE);
            }
            return MediaHelper.UNIT;
        case 15:
            BlurContainer $this5 = this.owner;
            $this5.setTab($this5.getTabOrder().get(((Integer) arg).intValue()));
            return MediaHelper.UNIT;
        // This branch covers opcode 16 and any unlisted opcode. It follows the same key contract
        // as case 0, but targets the secondary tabs and the filter input.
        default: {
            int key2 = ((Integer) arg).intValue();
            BlurContainer $this2 = this.owner;
            boolean ok = true;
            switch (key2) {
            case 19:
                break;
            case 20:
                if ($this2.hasSearchHistory()) {
                    ((TextView) CollectionUtils.first($this2.getHistoryItems())).requestFocus();
                }
                break;
            case 21:
                $this2.getHotToggle().requestFocus();
                break;
            case 22:
                // When the secondary part is hidden, right does not move focus but is still
                // reported as handled.
                if ($this2.hasSearchHistory()) {
                    $this2.getHistoryClear().requestFocus();
                }
                break;
            default:
                ok = false;
                break;
            }
            return Boolean.valueOf(ok);
        }
        }
    }
}
