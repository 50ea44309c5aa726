/*
 * Routes D-pad and Enter key events for many focusable views through one OnKeyListener whose type
 * picks the behaviour in onKey: grid movement inside adapters, tab and sidebar hops, scrolling,
 * and confirm actions. The three object fields carry that behaviour's collaborators, which onKey
 * casts per type, so a constructor must be given objects matching the type it stores. Each branch
 * returns true to consume the key and false to let the next handler see it. Key codes follow
 * KeyEvent: 19 to 22 are up, down, left and right, 23 is the D-pad center, 66 is Enter, and action
 * 0 is ACTION_DOWN.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class DpadKeyListener implements View.OnKeyListener {
    // Selects which of the key handling variants in onKey is used.
    public final int type;
    /**
     * Collaborators for the selected type; onKey casts them to different classes per type, so a
     * mismatch fails with ClassCastException when a key arrives.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Always builds the type 7 listener: the ScrollView goes to first, the SettingsPanel2 to
     * second and the ValueHolder to third, matching the casts in that branch.
     */
    public DpadKeyListener(ValueHolder valueHolder, ScrollView scrollView, SettingsPanel2 settingsPanel2) {
        this.type = 7;
        this.third = valueHolder;
        this.first = scrollView;
        this.second = settingsPanel2;
    }

    /**
     * Stores its arguments out of parameter order: obj becomes second, obj2 becomes first and the
     * Serializable becomes third, so callers must order them for the casts of the type they pass.
     */
    public DpadKeyListener(Object obj, Serializable serializable, Object obj2, int i) {
        this.type = i;
        this.second = obj;
        this.third = serializable;
        this.first = obj2;
    }

    /**
     * Stores the three objects in parameter order as first, second and third.
     */
    public DpadKeyListener(Object obj, Object obj2, Object obj3, int i) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    /**
     * Dispatches on type once per event; within each branch, keys not listed fall to a default
     * that returns false so the view system keeps handling them.
     */
    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        int i2;
        boolean z = true;
        FadingRecyclerView emoteRecycler = null;
        ViewHolder itemViewHolderG = null;
        LinearLayout linearLayout = null;
        FadingRecyclerView emoteRecycler2 = null;
        FadingRecyclerView emoteRecycler3 = null;
        // The fields are read into locals once so each branch can cast them to its own classes.
        Object obj = this.third;
        Object obj2 = this.first;
        Object obj3 = this.second;
        switch (this.type) {
            // Type 0: up, down and left are swallowed without action, right moves focus to
            // nextView on press, and the first press of center or Enter calls dismissOnce; a
            // released or repeating center or Enter is still consumed.
            case 0:
                TextView nextView = (TextView) obj2;
                Flag filterSet = (Flag) obj3;
                ValueHolder valueHolder = (ValueHolder) obj;
                switch (i) {
                    case 19:
                    case 20:
                    case 21:
                        break;
                    case 22:
                        if (keyEvent.getAction() == 0) {
                            nextView.requestFocus();
                            break;
                        }
                        break;
                    default:
                        return false;
                    case 23:
                    case 66:
                        // Held keys repeat with a nonzero repeat count; only the initial press
                        // acts, so holding Enter cannot fire the action again and again.
                        if (!(keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0)) {
                            return true;
                        }
                        ActionDispatcher.dismissOnce(filterSet, valueHolder);
                        break;
                }
                return true;
            // Type 1 treats the article list as a grid whose width is preloadFactor: with
            // preloadFactor 3, position 7 is row 2, column 1, so up focuses 4, left focuses 6 and
            // right focuses 8 if it exists. preloadFactor must not be zero, since it divides the
            // position.
            case 1:
                TextViewHolder textViewHolder = (TextViewHolder) obj2;
                ArticleListAdapter articleAdapter = (ArticleListAdapter) obj3;
                ArticleItem articleItem = (ArticleItem) obj;
                // Only presses are handled; releases pass through so no action runs twice per
                // keystroke.
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                View view2 = textViewHolder.itemView;
                ViewParent parent = view2.getParent();
                if (parent instanceof FadingRecyclerView) {
                    emoteRecycler = (FadingRecyclerView) parent;
                }
                // The item must sit directly in an FadingRecyclerView; otherwise the key passes
                // through.
                if (emoteRecycler == null) {
                    return false;
                }
                int iJ = emoteRecycler.getChildAdapterPosition(view2);
                // A negative adapter position, such as -1 for an unbound view, cannot be mapped to
                // a row, so the key is not consumed.
                if (iJ < 0) {
                    return false;
                }
                int size = articleAdapter.items.size();
                int i4 = articleAdapter.preloadFactor;
                int i5 = iJ / i4;
                int i6 = iJ % i4;
                // Enter is checked before the arrow switch, so its repeats are consumed without
                // opening the detail again.
                if (i == 66) {
                    if (keyEvent.getRepeatCount() != 0) {
                        return true;
                    }
                    Context context = view2.getContext();
                    UtilsKt.checkNotNullParam("getContext(...)", context);
                    BaseModel.openDynamicDetail(context, articleItem);
                } else {
                    switch (i) {
                        case 19:
                            // From the top row, up hands focus to the adapter's focusHandler
                            // instead of moving inside the grid.
                            if (i5 == 0) {
                                articleAdapter.focusHandler.invoke();
                                break;
                            } else {
                                emoteRecycler.focusItem(iJ - i4);
                                break;
                            }
                        case 20:
                            // ViewUtils.indexBelow receives position, column count and item count;
                            // a null result leaves focus where it is but still consumes the key.
                            Number numH = ViewUtils.indexBelow(iJ, i4, size);
                            if (numH != null) {
                                emoteRecycler.focusItem(numH.intValue());
                                break;
                            }
                            break;
                        case 21:
                            // Left from the first column calls clickHandler rather than wrapping
                            // to the previous row.
                            if (i6 == 0) {
                                articleAdapter.clickHandler.invoke();
                                break;
                            } else {
                                emoteRecycler.focusItem(iJ - 1);
                                break;
                            }
                        case 22:
                            // Right stops at the last column and at the last item: with
                            // preloadFactor 3 and 8 items, position 7 (column 1) cannot move
                            // because 8 is not below the size.
                            if (i6 < i4 - 1 && (i2 = iJ + 1) < size) {
                                emoteRecycler.focusItem(i2);
                                break;
                            }
                            break;
                        case 23:
                            if (keyEvent.getRepeatCount() != 0) {
                                return true;
                            }
                            Context context2 = view2.getContext();
                            UtilsKt.checkNotNullParam("getContext(...)", context2);
                            BaseModel.openDynamicDetail(context2, articleItem);
                            break;
                        default:
                            return false;
                    }
                }
                return true;
            // Type 2 moves within the emote grid using spanCount columns and returns true for
            // every arrow key, even on release, for an unbound holder or without a
            // FadingRecyclerView parent; other keys return false.
            case 2:
                BindableViewHolder bindableViewHolder = (BindableViewHolder) obj2;
                PlayerListAdapter playerListAdapter = (PlayerListAdapter) obj3;
                ArrayList list = playerListAdapter.items;
                EmotePicker emotePicker = (EmotePicker) obj;
                switch (i) {
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        if (keyEvent.getAction() == 0) {
                            int iC = bindableViewHolder.getBindingAdapterPosition();
                            // -1 means the holder is not bound to an adapter position, so no move
                            // is computed.
                            if (iC != -1) {
                                ViewParent parent2 = bindableViewHolder.itemView.getParent();
                                if (parent2 instanceof FadingRecyclerView) {
                                    emoteRecycler3 = (FadingRecyclerView) parent2;
                                }
                                switch (i) {
                                    case 19:
                                        int i7 = playerListAdapter.spanCount;
                                        // Indices below spanCount form the first row; up then
                                        // focuses the TextView that CollectionUtils.getOrNull yields for selectedIndex
                                        // and itemViews, when it is not null.
                                        if (iC < i7) {
                                            TextView textView1 = (TextView) CollectionUtils.getOrNull(emotePicker.selectedIndex, emotePicker.itemViews);
                                            if (textView1 != null) {
                                                textView1.requestFocus();
                                                break;
                                            }
                                        } else if (emoteRecycler3 != null) {
                                            // Subtracts one row of spanCount: with spanCount 4,
                                            // item 5 moves up to 1.
                                            emoteRecycler3.focusItem(iC - i7);
                                            break;
                                        }
                                        break;
                                    case 20:
                                        // Down takes its target from ViewUtils.indexBelow with the
                                        // list size; a null result means no move.
                                        Number numH2 = ViewUtils.indexBelow(iC, playerListAdapter.spanCount, list.size());
                                        if (numH2 != null) {
                                            int intValue = numH2.intValue();
                                            if (emoteRecycler3 != null) {
                                                emoteRecycler3.focusItem(intValue);
                                            }
                                        }
                                        break;
                                    case 21:
                                        // A positive column (position mod spanCount) is required,
                                        // so left never wraps to the row above.
                                        if (iC % playerListAdapter.spanCount > 0 && emoteRecycler3 != null) {
                                            emoteRecycler3.focusItem(iC - 1);
                                            break;
                                        }
                                        break;
                                    case 22:
                                        int i8 = playerListAdapter.spanCount;
                                        // Right needs a column below spanCount - 1 and a following
                                        // item: with spanCount 4, item 3 stays put and item 6
                                        // moves to 7 only when at least 8 items exist.
                                        if (iC % i8 < i8 - 1 && (i2 = iC + 1) < list.size() && emoteRecycler3 != null) {
                                            emoteRecycler3.focusItem(i2);
                                            break;
                                        }
                                        break;
                                }
                            }
                        }
                        return true;
                    default:
                        return false;
                }
            // Type 3 handles presses around the selection bar: up is swallowed, down invokes
            // onRight, left focuses view3 or, when it is null, invokes onLeft, and right focuses
            // view4 only if it exists and is enabled.
            case 3:
                View view3 = (View) obj2;
                SelectionBar selectionBar = (SelectionBar) obj3;
                View view4 = (View) obj;
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                switch (i) {
                    case 19:
                        break;
                    case 20:
                        selectionBar.onRight.invoke();
                        break;
                    case 21:
                        if (view3 != null) {
                            view3.requestFocus();
                            break;
                        } else {
                            selectionBar.onLeft.invoke();
                            break;
                        }
                    case 22:
                        // A disabled or missing right neighbour leaves focus unchanged, yet the
                        // key is still consumed.
                        if (view4 != null && view4.isEnabled()) {
                            view4.requestFocus();
                            break;
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            // Type 4 moves among the profile tabs in tabViews; only the first press acts, while
            // releases and repeats pass through.
            case 4:
                ProfileView profileView = (ProfileView) obj3;
                String str = (String) obj;
                TextView textView2 = (TextView) obj2;
                if (keyEvent.getAction() != 0 || keyEvent.getRepeatCount() != 0) {
                    return false;
                }
                ArrayList arrayList = profileView.tabViews;
                int size3 = arrayList.size();
                // Finds textView2 by identity; if absent the index stays -1, so left runs
                // the sidebar action and right focuses index 0.
                int i9 = -1;
                for (int index = 0; index < size3; index++) {
                    if (((TextView) arrayList.get(index)) == textView2) {
                        i9 = index;
                        break;
                    }
                }
                // Enter and center both open the tab named by str.
                if (i == 66) {
                    profileView.openTab(str);
                } else {
                    switch (i) {
                        case 19:
                            // Up jumps to the add-account button whichever tab is focused.
                            profileView.addAccountButton.requestFocus();
                            break;
                        case 20:
                            // Down moves into the current tab's page only when one is
                            // mapped.
                            View spacePanel = (View) profileView.pages.get(profileView.currentTab);
                            if (spacePanel != null) {
                                spacePanel.requestFocus();
                            }
                            break;
                        case 21:
                            // Left from the first tab goes to the sidebar instead of moving.
                            if (i9 > 0) {
                                ((TextView) arrayList.get(i9 - 1)).requestFocus();
                                break;
                            } else {
                                profileView.sideNav.invoke();
                                break;
                            }
                        case 22:
                            // With an empty tab list the index stays -1 and the bound is -1, so
                            // right does nothing but is consumed.
                            if (i9 < arrayList.size() - 1) {
                                ((TextView) arrayList.get(i9 + 1)).requestFocus();
                                break;
                            }
                            break;
                        case 23:
                            profileView.openTab(str);
                            break;
                        default:
                            return false;
                    }
                }
                return true;
            // Type 5 reacts only to a left press, moving focus to a row's cell chosen by the
            // gesture or region held in the two MutableInt values; rows whose gesture or region is
            // null never match.
            case 5:
                ArrayList arrayList2 = (ArrayList) obj2;
                MutableInt dynamicFeedView = (MutableInt) obj3;
                MutableInt dynamicFeedView2 = (MutableInt) obj;
                if (keyEvent.getAction() == 0 && i == 21) {
                    MasterRow masterRow = null;
                    int size4 = arrayList2.size();
                    // The first matching row in list order wins; later rows with the same gesture
                    // are ignored.
                    for (int i15 = 0; i15 < size4; i15++) {
                        MasterRow next = (MasterRow) arrayList2.get(i15);
                        Integer num2 = next.gesture;
                        int i10 = dynamicFeedView.value;
                        if (num2 != null && num2.intValue() == i10) {
                            masterRow = next;
                            break;
                        }
                    }
                    // A row whose gesture is the selected gesture wins; only without one is a row whose
                    // region is the selected region tried.
                    if (masterRow == null) {
                        MasterRow masterRow2 = null;
                        int size5 = arrayList2.size();
                        for (int i16 = 0; i16 < size5; i16++) {
                            MasterRow next2 = (MasterRow) arrayList2.get(i16);
                            Integer num3 = next2.region;
                            int i11 = dynamicFeedView2.value;
                            if (num3 != null && num3.intValue() == i11) {
                                masterRow2 = next2;
                                break;
                            }
                        }
                        if (masterRow2 != null) {
                            linearLayout = masterRow2.cell;
                        }
                    } else {
                        linearLayout = masterRow.cell;
                    }
                    if (linearLayout != null) {
                        linearLayout.requestFocus();
                    }
                    // Left is consumed only when a cell got the focus request; with no match it
                    // falls through to return false so another handler can act.
                    if (linearLayout != null) {
                        return true;
                    }
                }
                return false;
            // Type 6 repeats the grid logic of type 1 for search results: preloadThreshold is the
            // column count, up from the first row invokes onRetry, left from the first column
            // invokes onStart, and Enter or center passes searchUserItem to the adapter's
            // listener.
            case 6:
                View view5 = ((SettingsItemHolder) obj2).itemView;
                ResultAdapter resultAdapter = (ResultAdapter) obj3;
                SearchUserItem searchUserItem = (SearchUserItem) obj;
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                ViewParent parent3 = view5.getParent();
                if (parent3 instanceof FadingRecyclerView) {
                    emoteRecycler2 = (FadingRecyclerView) parent3;
                }
                if (emoteRecycler2 == null) {
                    return false;
                }
                int iJ2 = emoteRecycler2.getChildAdapterPosition(view5);
                // As in type 1, an unknown position lets the key pass through.
                if (iJ2 < 0) {
                    return false;
                }
                int size2 = resultAdapter.items.size();
                int i12 = resultAdapter.preloadThreshold;
                int i13 = iJ2 / i12;
                int i14 = iJ2 % i12;
                // Enter repeats are consumed without invoking the listener again.
                if (i == 66) {
                    if (keyEvent.getRepeatCount() != 0) {
                        return true;
                    }
                    resultAdapter.listener.invoke(searchUserItem);
                } else {
                    switch (i) {
                        case 19:
                            if (i13 == 0) {
                                resultAdapter.onRetry.invoke();
                                break;
                            } else {
                                emoteRecycler2.focusItem(iJ2 - i12);
                                break;
                            }
                        case 20:
                            Number numH3 = ViewUtils.indexBelow(iJ2, i12, size2);
                            if (numH3 != null) {
                                emoteRecycler2.focusItem(numH3.intValue());
                                break;
                            }
                            break;
                        case 21:
                            if (i14 == 0) {
                                resultAdapter.onStart.invoke();
                                break;
                            } else {
                                emoteRecycler2.focusItem(iJ2 - 1);
                                break;
                            }
                        case 22:
                            if (i14 < i12 - 1 && (i2 = iJ2 + 1) < size2) {
                                emoteRecycler2.focusItem(i2);
                                break;
                            }
                            break;
                        case 23:
                            if (keyEvent.getRepeatCount() != 0) {
                                return true;
                            }
                            resultAdapter.listener.invoke(searchUserItem);
                            break;
                        default:
                            return false;
                    }
                }
                return true;
            // Type 7 scrolls the panel and dismisses its popup: up and down scroll by 80 times
            // density pixels, so density 2.0 scrolls 160 px per press; left and right are
            // swallowed so focus cannot leave the panel sideways.
            case 7:
                ValueHolder valueHolder2 = (ValueHolder) obj;
                ScrollView scrollView = (ScrollView) obj2;
                float f = ((SettingsPanel2) obj3).density;
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                switch (i) {
                    case 19:
                        // The negative offset scrolls toward the top.
                        scrollView.smoothScrollBy(0, -((int) (80 * f)));
                        break;
                    case 20:
                        scrollView.smoothScrollBy(0, (int) (80 * f));
                        break;
                    case 21:
                    case 22:
                        break;
                    case 23:
                    case 66:
                        if (keyEvent.getRepeatCount() != 0) {
                            return true;
                        }
                        // The holder must be filled before the first Enter; when it is empty,
                        // throwUninitialized is called with "popupHost" and the method ends in a
                        // throw instead of returning.
                        Object obj4 = valueHolder2.value;
                        if (obj4 != null) {
                            OverlayDismisser overlayDismisser = (OverlayDismisser) obj4;
                            LinkedHashSet instances = OverlayDismisser.pendingSessions;
                            overlayDismisser.dismiss(true);
                            break;
                        } else {
                            UtilsKt.throwUninitialized("popupHost");
                            throw null;
                        }
                    default:
                        return false;
                }
                return true;
            // Type 8 handles a settings row: left defers to settingsPanel.callback when set,
            // otherwise returns focus to the selected category's nav item; right is consumed only
            // while a callback exists; the first center or Enter press invokes itemSource.
            case 8:
                SettingsPanel settingsPanel = (SettingsPanel) obj2;
                ItemSource itemSource = (ItemSource) obj3;
                SettingsPanel2 settingsPanel2 = (SettingsPanel2) obj;
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                switch (i) {
                    case 21:
                        ItemSource itemSource2 = settingsPanel.callback;
                        if (itemSource2 != null) {
                            // The callback's own Boolean decides whether the left key is consumed,
                            // so it may let the key continue.
                            return ((Boolean) itemSource2.invoke()).booleanValue();
                        }
                        // navItems is indexed by selectedCategory, which must be a valid index
                        // into it.
                        settingsPanel2.navItems.get(settingsPanel2.selectedCategory).requestFocus();
                        break;
                    case 22:
                        if (settingsPanel.callback != null) {
                            break;
                        }
                        return false;
                    case 23:
                    case 66:
                        if (keyEvent.getRepeatCount() != 0) {
                            return true;
                        }
                        itemSource.invoke();
                        break;
                    default:
                        return false;
                }
                return true;
            // Type 9 shares type 8's left handling but turns the first center or Enter press into
            // a click on linearLayout2, so its click listener runs; every other key passes
            // through.
            case 9:
                LinearLayout linearLayout2 = (LinearLayout) obj2;
                SettingsPanel settingsPanel3 = (SettingsPanel) obj3;
                SettingsPanel2 settingsPanel22 = (SettingsPanel2) obj;
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                if (i == 21) {
                    ItemSource itemSource3 = settingsPanel3.callback;
                    if (itemSource3 != null) {
                        return ((Boolean) itemSource3.invoke()).booleanValue();
                    }
                    settingsPanel22.navItems.get(settingsPanel22.selectedCategory).requestFocus();
                    return true;
                } else if (i == 23 || i == 66) {
                    if (keyEvent.getRepeatCount() != 0) {
                        return true;
                    }
                    linearLayout2.performClick();
                    return true;
                } else {
                    return false;
                }
            case 10:
                // The startup agreement's overlay root (DeferredDialogTask): Enter accepts, as the
                // accept button does (UiCallback kind 15).
                Flag filterSet2 = (Flag) obj3;
                ValueHolder valueHolder3 = (ValueHolder) obj;
                FollowTask activityLifecycleHandler = (FollowTask) obj2;
                // Releases and repeats pass through, so dispatchFollow runs once per keystroke.
                if (keyEvent.getAction() != 0 || keyEvent.getRepeatCount() != 0) {
                    return false;
                }
                if (i == 23 || i == 66) {
                    ActionDispatcher.dispatchFollow(filterSet2, valueHolder3, activityLifecycleHandler);
                    return true;
                } else {
                    return false;
                }
            // Any other type drives the channel list: arrows move between rows, left runs the
            // view's callbacks, right enters the video cards, and center or Enter selects the row
            // offset by scrollOffset.
            default:
                ChannelItem channelItem = (ChannelItem) obj2;
                WatchStatsView channelListView = (WatchStatsView) obj3;
                ListAdapter listAdapter = (ListAdapter) obj;
                // Marks which released keys are consumed: on release, arrows return true and every
                // other key returns false.
                boolean zY = ArrayUtils.contains(i, new int[]{21, 22, 19, 20});
                if (keyEvent.getAction() == 0) {
                    // Repeats still move focus but block the one-shot actions: tab focus,
                    // callbacks and selection.
                    boolean z2 = keyEvent.getRepeatCount() > 0;
                    int iC2 = channelItem.getBindingAdapterPosition();
                    // An unbound holder leaves the result at its initial true, so any pressed key
                    // is consumed without action.
                    if (iC2 != -1) {
                        ViewParent parent4 = channelItem.itemView.getParent();
                        FadingRecyclerView emoteRecycler4 = parent4 instanceof FadingRecyclerView ? (FadingRecyclerView) parent4 : null;
                        if (i != 66) {
                            switch (i) {
                                case 19:
                                    // Up at index 0 focuses the period tabs, only on the first press.
                                    if (iC2 == 0) {
                                        if (!z2) {
                                            channelListView.focusSelectedTab();
                                        }
                                        break;
                                    } else {
                                        if (emoteRecycler4 != null) {
                                            // findViewHolderForLayoutPosition returns null for a
                                            // row not currently laid out, and then the key is not
                                            // consumed.
                                            itemViewHolderG = emoteRecycler4.findViewHolderForLayoutPosition(iC2 - 1);
                                        }
                                        if (itemViewHolderG == null) {
                                            z = false;
                                        } else {
                                            itemViewHolderG.itemView.requestFocus();
                                        }
                                        break;
                                    }
                                case 20:
                                    // At the last row, down is consumed without moving, so focus
                                    // cannot drop below the list.
                                    if (iC2 + 1 < listAdapter.items.size()) {
                                        if (emoteRecycler4 != null) {
                                            itemViewHolderG = emoteRecycler4.findViewHolderForLayoutPosition(iC2 + 1);
                                        }
                                        if (itemViewHolderG == null) {
                                            z = false;
                                        } else {
                                            itemViewHolderG.itemView.requestFocus();
                                        }
                                        break;
                                    } else {
                                        break;
                                    }
                                case 21:
                                    if (!z2) {
                                        channelListView.callbacks.invoke();
                                    }
                                    break;
                                case 22:
                                    // Right focuses the first video card, if any.
                                    VideoCardView videoCardView = (VideoCardView) CollectionsKt.firstOrNull(channelListView.itemViews);
                                    if (videoCardView != null) {
                                        videoCardView.requestFocus();
                                    }
                                    break;
                                case 23:
                                    if (!z2) {
                                        // The selected index is offset by scrollOffset: with
                                        // scrollOffset 10 and row 3 focused, index 13 is selected.
                                        channelListView.selectIndex(channelListView.scrollOffset + iC2, true);
                                    }
                                    break;
                                default:
                                    // Unlisted keys return false on press.
                                    z = false;
                                    break;
                            }
                        } else if (!z2) {
                            // Enter selects the same way as center, on the first press only.
                            channelListView.selectIndex(channelListView.scrollOffset + iC2, true);
                        }
                    }
                } else {
                    z = zY;
                }
                return z;
        }
    }
}
