/*
 * Routes key events for many screens through one View.OnKeyListener. The constructor's kind picks
 * a branch of onKey, and that branch casts target to the type it expects, so a kind paired with
 * the wrong target throws ClassCastException on the first key. Each branch acts only on
 * ACTION_DOWN (action 0). Raw codes are the standard Android ones: 19 to 22 are D-pad up, down,
 * left and right, and 23 and 66 are centre and Enter. Returning true consumes the event; false
 * lets the framework's default focus search or click handling run.
 */
package app.core

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.elvetix.bt.PgcDetailActivity

/** Key listener shared by many screens; [kind] selects which behaviour applies to [target]. */
class KeyDispatchListener(val kind: Int, val target: Any) : View.OnKeyListener {
    /**
     * Dispatch is by kind alone. The view argument is consulted only by kind 8 and by the grid
     * branch at the end, which locate it among their focusable lists.
     */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        return when (kind) {
            // Kind 0 handles only the first press of centre or Enter, and a repeat returns false,
            // unlike the kinds below that swallow repeats. The press is consumed even when
            // activityRef is null and nothing is dismissed.
            0 -> {
                val owner = target as DownloadDetailPanel
                if (event.action == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.repeatCount == 0) {
                    val overlay = owner.activityRef as OverlayDismisser?
                    if (overlay != null) {
                        overlay.dismiss(true)
                    }
                    true
                } else false
            }
            // Kinds 1 and 2 run the task once per press and keep returning true while the key is
            // held. Repeats therefore neither re-run the task nor reach default handling.
            1 -> {
                val owner = target as ActionTask
                if (event.action == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.repeatCount == 0) owner.invoke()
                    true
                } else false
            }
            2 -> {
                val owner = target as ActionTask
                if (event.action == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.repeatCount == 0) owner.invoke()
                    true
                } else false
            }
            // LEFT and RIGHT pass the key code itself to focusRow, which chooses the direction
            // from it. Centre or Enter opens the create dialog once per press, and any other key
            // returns false.
            3 -> {
                val owner = target as GroupPickerPanel
                if (event.action == 0) {
                    when (keyCode) {
                        21, 22 -> {
                            if (event.repeatCount == 0) owner.focusRow(keyCode)
                            true
                        }
                        23, 66 -> {
                            if (event.repeatCount == 0) owner.showCreateDialog()
                            true
                        }
                        else -> false
                    }
                } else false
            }
            // UP and DOWN call the video and PGC callbacks on every down event, repeats included.
            // RIGHT is consumed without action, so focus cannot leave the bar that way. Centre or
            // Enter runs the today callback once per press.
            4 -> {
                val owner = target as HistoryFilterBar
                if (event.action == 0) {
                    when (keyCode) {
                        19 -> {
                            owner.videoCallback.invoke()
                            true
                        }
                        20 -> {
                            owner.pgcCallback.invoke()
                            true
                        }
                        22 -> true
                        23, 66 -> {
                            if (event.repeatCount == 0) {
                                owner.todayCallback.invoke()
                            }
                            true
                        }
                        else -> false
                    }
                } else false
            }
            // UP goes to the selected chip of localToggleBar when that bar exists, and otherwise
            // to backTarget. Centre or Enter always exits search, with no repeat check.
            5 -> {
                val owner = target as HistoryView
                if (event.action == 0) {
                    when (keyCode) {
                        19 -> {
                            val bar = owner.localToggleBar
                            if (bar != null) {
                                bar.focusSelectedChip()
                            } else {
                                owner.backTarget.invoke()
                            }
                            true
                        }
                        20 -> {
                            // The grid is realigned only when the adapter has items. DOWN is still
                            // consumed with an empty grid, so focus stays where it is.
                            if (owner.gridAdapter.items.size > 0) {
                                owner.gridView!!.realignSelection()
                            }
                            true
                        }
                        21 -> {
                            owner.sideNav.invoke()
                            true
                        }
                        23, 66 -> {
                            owner.exitSearchToFocus()
                            true
                        }
                        else -> false
                    }
                } else false
            }
            // RIGHT is not listed, so it falls through to the framework's own focus search.
            6 -> {
                val owner = target as HomeTabView
                if (event.action == 0) {
                    when (keyCode) {
                        19 -> {
                            owner.focusCurrentTab()
                            true
                        }
                        20 -> {
                            owner.focusTabLater()
                            true
                        }
                        21 -> {
                            owner.callbacks.invoke()
                            true
                        }
                        23, 66 -> {
                            if (event.repeatCount == 0) {
                                owner.onSubtitleClick()
                            }
                            true
                        }
                        else -> false
                    }
                } else false
            }
            // DOWN expects grid to be set, because it is dereferenced with !!. RIGHT is consumed
            // without moving focus.
            7 -> {
                val owner = target as ManagerPanelView
                if (event.action == 0) {
                    when (keyCode) {
                        19 -> {
                            owner.callback.invoke()
                            true
                        }
                        20 -> {
                            owner.grid!!.realignSelection()
                            true
                        }
                        21 -> {
                            owner.sidebarFocusCallback.invoke()
                            true
                        }
                        22 -> true
                        23, 66 -> {
                            if (event.repeatCount == 0) {
                                owner.showActionDialog()
                            }
                            true
                        }
                        else -> false
                    }
                } else false
            }
            // Kind 8 returns false for held keys and builds a left-to-right focus order: the
            // add-account button, then the logout button, then each child of accountList in layout
            // order.
            8 -> {
                val owner = target as ProfileView
                if (event.action == 0 && event.repeatCount == 0) {
                    var focusable = arrayListOf<View>(owner.addAccountButton, owner.logoutButton)
                    val accountList = owner.accountList
                    val count = accountList.childCount
                    var i = 0
                    while (i < count) {
                        focusable.add(accountList.getChildAt(i))
                        i++
                    }
                    // A login row (the modes over the QR code, the QR buttons under it) is its own
                    // left/right order; UP and DOWN go between the two rows.
                    val modeRow = owner.loginArea.getChildAt(0) as ViewGroup
                    val qrRow = owner.cookieInputButton.parent as ViewGroup
                    val loginRow = if (view.parent == modeRow || view.parent == qrRow) view.parent as ViewGroup else null
                    if (loginRow != null) {
                        focusable = arrayListOf()
                        for (child in 0 until loginRow.childCount) focusable.add(loginRow.getChildAt(child))
                    }
                    // A view in neither list is left to default handling. For example, with two
                    // accounts the order is [add, logout, acc0, acc1]. LEFT from acc0 (index 2)
                    // focuses logout, LEFT from add (index 0) opens the side nav, and RIGHT from
                    // acc1 is consumed with no move.
                    val index = focusable.indexOf(view)
                    if (index < 0) {
                        false
                    } else {
                        when (keyCode) {
                            19 -> {
                                // UP from the QR row keeps the column, clamped to the mode row's
                                // size. QR index 2 under a two-child mode row focuses mode child
                                // 1. UP from the mode row or the main list goes to the current
                                // tab.
                                if (loginRow == qrRow) modeRow.getChildAt(minOf(index, modeRow.childCount - 1)).requestFocus()
                                else owner.focusCurrentTab()
                                true
                            }
                            20 -> {
                                // DOWN from the QR buttons, the page's last row, is consumed.
                                if (loginRow == modeRow) qrRow.getChildAt(minOf(index, qrRow.childCount - 1)).requestFocus()
                                else if (loginRow == null) owner.focusSpaceTab()
                                true
                            }
                            21 -> {
                                if (index <= 0) owner.sideNav.invoke()
                                else focusable[index - 1].requestFocus()
                                true
                            }
                            22 -> {
                                if (index < focusable.size - 1) {
                                    focusable[index + 1].requestFocus()
                                }
                                true
                            }
                            else -> false
                        }
                    }
                } else false
            }
            // Repeated centre or Enter presses are swallowed. Every other down event, repeated
            // arrows included, is passed to handleKeyCode, and its Boolean becomes the result.
            9 -> {
                val owner = target as PgcDetailActivity
                if (event.action == 0) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.repeatCount != 0) {
                        true
                    } else {
                        owner.handleKeyCode(keyCode)
                    }
                } else false
            }
            // LEFT is consumed, so focus cannot leave leftwards. RIGHT focuses the first visible,
            // focusable view that addFocusables collects from owner, does nothing if there is
            // none, and is consumed either way.
            10 -> {
                val owner = target as FrameLayout
                if (event.action == 0) {
                    when (keyCode) {
                        21 -> true
                        22 -> {
                            val focusList = ArrayList<View>()
                            owner.addFocusables(focusList, View.FOCUS_DOWN)
                            focusList.firstOrNull {
                                it.isFocusable && it.visibility == View.VISIBLE
                            }?.requestFocus()
                            true
                        }
                        else -> false
                    }
                } else false
            }
            // Kinds 11 to 20 repeat the confirm-key pattern of kinds 1 and 2; they differ only in
            // the type that target is cast to.
            11 -> {
                val owner = target as SettingsActions
                if (event.action == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.repeatCount == 0) owner.invoke()
                    true
                } else false
            }
            12 -> {
                val owner = target as DurationAction
                if (event.action == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.repeatCount == 0) owner.invoke()
                    true
                } else false
            }
            13 -> {
                val owner = target as ItemSource
                if (event.action == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.repeatCount == 0) owner.invoke()
                    true
                } else false
            }
            14 -> {
                val owner = target as ConfirmAction
                if (event.action == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.repeatCount == 0) owner.invoke()
                    true
                } else false
            }
            15 -> {
                val owner = target as DanmakuTask
                if (event.action == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.repeatCount == 0) owner.invoke()
                    true
                } else false
            }
            16 -> {
                val owner = target as ItemSource
                if (event.action == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.repeatCount == 0) owner.invoke()
                    true
                } else false
            }
            17 -> {
                val owner = target as ItemSource
                if (event.action == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.repeatCount == 0) owner.invoke()
                    true
                } else false
            }
            18 -> {
                val owner = target as ConfirmAction
                if (event.action == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.repeatCount == 0) owner.invoke()
                    true
                } else false
            }
            19 -> {
                val owner = target as SupplierAction
                if (event.action == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.repeatCount == 0) owner.invoke()
                    true
                } else false
            }
            20 -> {
                val owner = target as SupplierAction
                if (event.action == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.repeatCount == 0) owner.invoke()
                    true
                } else false
            }
            else -> {
                // Cards are laid out in a grid of three columns.
                val owner = target as WatchStatsView
                // This is computed before the action check because it is the result for non-down
                // events. Taken from ListUtils.containsInt over the four arrow codes, it marks
                // arrow releases as handled and other releases as not.
                val handled = ListUtils.containsInt(keyCode, intArrayOf(21, 22, 19, 20))
                if (event.action == 0) {
                    val repeat = event.repeatCount > 0
                    val cards = owner.itemViews
                    // The view must be a VideoCardView or the cast throws. A card that is not in
                    // itemViews is left to default handling.
                    val index = cards.indexOf(view as VideoCardView)
                    if (index < 0) {
                        false
                    } else {
                        // count is the data size, and every horizontal move and the DOWN target
                        // are bounded by it. Example with count 8: index 4 goes UP to 1, LEFT to 3
                        // and RIGHT to 5. Index 7 cannot go RIGHT, because 8 is not below count.
                        val count = owner.currentList.size
                        when (keyCode) {
                            19 -> {
                                // In the top row (indices 0 to 2), UP hands focus to owner.owner
                                // once per press, and repeats are consumed without calling it.
                                if (index < 3) {
                                    if (!repeat) owner.owner.invoke()
                                    true
                                } else {
                                    cards.getOrNull(index - 3)?.requestFocus()
                                    true
                                }
                            }
                            20 -> {
                                // belowIndex picks the target card from index, the column count 3
                                // and count. A null result leaves focus in place but still
                                // consumes DOWN.
                                val below = ViewUtils.belowIndex(index, 3, count)
                                if (below != null) {
                                    cards.getOrNull(below)?.requestFocus()
                                    true
                                } else true
                            }
                            21 -> {
                                // In the left column, LEFT focuses the recycler item at
                                // selectedIndex minus scrollOffset. For example, selectedIndex 5
                                // with scrollOffset 2 focuses local item 3, and a negative
                                // difference is clamped to item 0. The recycler must be set for
                                // the !!.
                                if (index % 3 == 0) {
                                    if (!repeat) {
                                        val recycler = owner.recycler!!
                                        val localIndex = owner.selectedIndex - owner.scrollOffset
                                        recycler.focusItem(
                                            if (localIndex >= 0) localIndex else 0
                                        )
                                    }
                                    true
                                } else {
                                    cards.getOrNull(index - 1)?.requestFocus()
                                    true
                                }
                            }
                            22 -> {
                                if (index % 3 != 2 && index + 1 < count) {
                                    cards.getOrNull(index + 1)?.requestFocus()
                                }
                                true
                            }
                            else -> false
                        }
                    }
                } else {
                    handled
                }
            }
        }
    }
}
