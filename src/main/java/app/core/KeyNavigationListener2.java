/*
 * Handles D-pad keys for several screens. It dispatches on kind to the handling for one target
 * type and uses index as the position of the view the listener belongs to. Kind 0 moves between
 * emote tabs and into the selected category's grid. Kind 1 sends left presses to a stored view.
 * Kind 2 switches or reloads message-center tabs. Kind 3 moves around a timeline grouped by
 * groupKey and column. Any other kind defers to SettingsPanel2.onNavKey. Wherever
 * CollectionUtils.getOrNull yields null, focus stays where it is, but the key is usually still
 * consumed.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class KeyNavigationListener2 implements View.OnKeyListener {
    /**
     * Decides how target is cast and which key handling applies.
     */
    public final int kind;
    public final Object target;
    /**
     * Position of the owning view within the target's list; its meaning depends on kind.
     */
    public final int index;

    public KeyNavigationListener2(int index, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 0: {
                EmotePicker emotePicker = (EmotePicker) this.target;
                ArrayList itemViews = emotePicker.itemViews;
                boolean consumed = false;
                // Arrow keys are always consumed, only key-down events move the focus
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // 0 is KeyEvent.ACTION_DOWN.
                    if (event.getAction() == 0) {
                        int adapterPosition = this.index;
                        switch (keyCode) {
                            // 20 is KEYCODE_DPAD_DOWN: focus moves into the emote grid of the
                            // selected tab.
                            case 20: {
                                List items = emotePicker.items;
                                EmotePackage emoteCategory = (EmotePackage) CollectionUtils.getOrNull(emotePicker.selectedIndex, items);
                                // With no tab selected, down does nothing but is still consumed.
                                if (emoteCategory == null) {
                                    break;
                                }
                                int pos = 0;
                                // Saved position for this category, if any, bounded by the
                                // category's emote indices; otherwise item 0 is focused.
                                Integer savedPos = (Integer) emotePicker.tabPositions.get(emoteCategory.id);
                                if (savedPos != null) {
                                    pos = UtilsKt.coerceInRange(savedPos, UtilsKt.indicesOf(emoteCategory.emotes));
                                }
                                FadingRecyclerView recyclerView = emotePicker.recyclerView;
                                if (recyclerView != null) {
                                    recyclerView.focusItem(pos);
                                }
                                break;
                            }
                            // 21 is KEYCODE_DPAD_LEFT and 22 is KEYCODE_DPAD_RIGHT; each moves to
                            // the neighbouring tab view.
                            case 21: {
                                View view = (TextView) CollectionUtils.getOrNull(adapterPosition - 1, itemViews);
                                if (view != null) {
                                    view.requestFocus();
                                }
                                break;
                            }
                            case 22: {
                                View nextView = (TextView) CollectionUtils.getOrNull(adapterPosition + 1, itemViews);
                                if (nextView != null) {
                                    nextView.requestFocus();
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    consumed = true;
                }
                return consumed;
            }
            case 1: {
                ArrayList views = (ArrayList) this.target;
                // Only a left key-down is handled. The view at index gets focus, and the event is
                // consumed even when that view is missing; all other events pass through.
                if (event.getAction() == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    View view = (TextView) CollectionUtils.getOrNull(this.index, views);
                    if (view != null) {
                        view.requestFocus();
                    }
                    return true;
                }
                return false;
            }
            case 2: {
                MessageCenterView messageCenterView = (MessageCenterView) this.target;
                // Key-up events are not consumed, so default handling still receives them.
                if (event.getAction() != 0) {
                    return false;
                }
                switch (keyCode) {
                    // Down moves into the list's first child when the list has children, and is
                    // consumed either way.
                    case 20: {
                        ViewGroup viewGroup = messageCenterView.recyclerView;
                        if (viewGroup == null) {
                            UtilsKt.throwUninitialized("recyclerView");
                            throw null;
                        }
                        if (viewGroup.getChildCount() > 0) {
                            ViewGroup recyclerView = messageCenterView.recyclerView;
                            if (recyclerView == null) {
                                UtilsKt.throwUninitialized("recyclerView");
                                throw null;
                            }
                            View childAt = recyclerView.getChildAt(0);
                            if (childAt != null) {
                                childAt.requestFocus();
                            }
                        }
                        return true;
                    }
                    // 23 is DPAD_CENTER and 0x42 is ENTER. Pressing the tab already shown, with no
                    // pending jump, calls reloadIfEmpty; otherwise the tab at index is selected.
                    case 23:
                    case 0x42:
                        if (this.index == messageCenterView.currentTab && messageCenterView.pendingJump == null) {
                            messageCenterView.reloadIfEmpty();
                        } else {
                            messageCenterView.selectTab(this.index, true);
                        }
                        return true;
                    default:
                        return false;
                }
            }
            case 3: {
                PgcHomeView pgcHomeView = (PgcHomeView) this.target;
                ArrayList timelineCards = pgcHomeView.timelineCards;
                if (event.getAction() != 0) {
                    return false;
                }
                int adapterPosition = this.index;
                // Stays -1 when no other group qualifies.
                int targetIndex = -1;
                switch (keyCode) {
                    // Down: focuses the first item in list order whose groupKey is larger than the
                    // current one; nothing moves when no such item exists. Example: groupKeys
                    // [0,0,1,1] from index 1 pick index 2.
                    case 20: {
                        ItemMarker itemMarker = pgcHomeView.timelineItems.get(adapterPosition);
                        ArrayList items = pgcHomeView.timelineItems;
                        int size = items.size();
                        for (int i = 0; i < size; i++) {
                            if (((ItemMarker) items.get(i)).groupKey > itemMarker.groupKey) {
                                targetIndex = i;
                                break;
                            }
                        }
                        if (targetIndex >= 0) {
                            View view = (View) CollectionUtils.getOrNull(targetIndex, timelineCards);
                            if (view != null) {
                                view.requestFocus();
                            }
                        }
                        return true;
                    }
                    // Up: scans backwards for the last item with a smaller groupKey, then focuses
                    // the first item of that group. With no earlier group, focusFirstEntry takes
                    // over. Example: groupKeys [0,0,1,1] from index 3 find index 1 (key 0) and
                    // focus index 0.
                    case 19: {
                        ArrayList items = pgcHomeView.timelineItems;
                        ItemMarker currentMarker = (ItemMarker) items.get(adapterPosition);
                        ArrayList reversedItems = pgcHomeView.timelineItems;
                        ListIterator listIterator = reversedItems.listIterator(reversedItems.size());
                        // Last item of the closest preceding group
                        ItemMarker previousMarker = null;
                        while (listIterator.hasPrevious()) {
                            ItemMarker previous = (ItemMarker) listIterator.previous();
                            if (previous.groupKey < currentMarker.groupKey) {
                                previousMarker = previous;
                                break;
                            }
                        }
                        if (previousMarker != null) {
                            items.indexOf(previousMarker);
                            int size = items.size();
                            for (int i = 0; i < size; i++) {
                                if (((ItemMarker) items.get(i)).groupKey == previousMarker.groupKey) {
                                    targetIndex = i;
                                    break;
                                }
                            }
                            View view = (View) CollectionUtils.getOrNull(targetIndex, timelineCards);
                            if (view != null) {
                                view.requestFocus();
                            }
                        } else {
                            pgcHomeView.focusFirstEntry();
                        }
                        return true;
                    }
                    // Left from a card in column 0 hands control to navigator; otherwise the
                    // previous card gets focus.
                    case 21:
                        if (pgcHomeView.timelineItems.get(adapterPosition).column > 0) {
                            View view = (View) CollectionUtils.getOrNull(adapterPosition - 1, timelineCards);
                            if (view != null) {
                                view.requestFocus();
                            }
                        } else {
                            pgcHomeView.navigator.invoke();
                        }
                        return true;
                    // Right moves only within the same group. At a group's last card the key is
                    // consumed without moving.
                    case 22: {
                        ArrayList items = pgcHomeView.timelineItems;
                        ItemMarker currentMarker = (ItemMarker) items.get(adapterPosition);
                        int nextPosition = adapterPosition + 1;
                        if (nextPosition < items.size() && ((ItemMarker) items.get(nextPosition)).groupKey == currentMarker.groupKey) {
                            View view = (View) CollectionUtils.getOrNull(nextPosition, timelineCards);
                            if (view != null) {
                                view.requestFocus();
                            }
                        }
                        return true;
                    }
                    default:
                        return false;
                }
            }
            default:
                // Any other kind is handled by the settings panel, which gets the same index, key
                // and event.
                return SettingsPanel2.onNavKey((SettingsPanel2) this.target, this.index, keyCode, event);
        }
    }
}
