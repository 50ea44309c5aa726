/*
 * Routes D-pad and confirm keys for many different screens through one View.OnKeyListener, where
 * the integer type chooses a branch and target and holder are cast to the objects that branch
 * needs. Each numbered branch from 0 to 16 returns on every path, so the shared grid handling at
 * the end runs only for type values outside that range. The branches follow a common pattern. Most
 * act only on ACTION_DOWN, ignore or gate repeated presses through repeatCount, and move focus by
 * index inside a list, row or grid. Keys that leave a region are handed to callbacks held by the
 * target or holder. A true return consumes the event; false lets the framework's default focus
 * search and click handling run.
 */
package app.core

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvetix.bt.NativePlayerActivity
import com.elvetix.bt.VideoDetailActivity

/**
 * Shared D-pad key handler; [type] selects which screen's navigation rules apply
 * to the given [target] and [holder].
 */
class KeyNavListener(
    val target: Any?,
    val holder: Any?,
    val type: Int,
) : View.OnKeyListener {

    @Suppress("UNCHECKED_CAST")
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // The casts in each branch assume the caller paired the type with matching target and
        // holder objects; a mismatch fails with ClassCastException at the cast.
        when (type) {
            0 -> {
                val self = target as DynamicFeedView
                val vh = holder as ItemViewHolder
                val pos = vh.absoluteAdapterPosition
                // Keys outside the D-pad set are not consumed, so other handlers still see them.
                // D-pad key-ups, and rows that are detached from the adapter, are consumed with no
                // action.
                if (keyCode !in DynamicFeedView.DPAD_KEY_CODES) return false
                if (event.action != KeyEvent.ACTION_DOWN || pos == RecyclerView.NO_POSITION) return true
                val repeated = event.repeatCount > 0
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // On the first row, only the initial press moves focus up to the tab
                        // strip. Held-key repeats are consumed without effect, so auto-repeat
                        // stops at the top instead of leaving the list.
                        if (pos == 0) {
                            if (!repeated) self.focusCurrentTab()
                        } else {
                            self.focusRailItem(pos, -1)
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Down at the last row does nothing but is still consumed by the return
                        // below, so focus stays on the last item.
                        if (pos < self.railAdapter.itemCount - 1) {
                            self.focusRailItem(pos, 1)
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (!repeated) self.backHandler.invoke()
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (!repeated) {
                            // Looks up the row's view by layout position and tries to move focus
                            // right out of it. If the view is not laid out, or focusNext reports
                            // no move, the grid's selection is realigned instead.
                            val rvItem = self.railView.findViewHolderForLayoutPosition(pos)?.itemView
                            if (rvItem == null || !self.focusNext(rvItem, View.FOCUS_RIGHT)) {
                                self.gridView.realignSelection()
                            }
                        }
                    }
                    else -> return false
                }
                return true
            }
            1 -> {
                val self = target as ResumeTask
                val panel = holder as GroupPickerPanel
                // Only key-downs are handled here. Left and right and the confirm keys each act
                // once per physical press, and their repeats are consumed silently.
                if (event.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (event.repeatCount == 0) {
                            // The raw key code is passed on, so focusRow decides the direction
                            // from LEFT or RIGHT itself.
                            panel.focusRow(keyCode)
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        if (event.repeatCount == 0) {
                            self.activateSelectedGroup()
                        }
                    }
                    else -> return false
                }
                return true
            }
            2 -> {
                val self = target as HistoryFilterBar
                val tv = holder as TextView
                if (event.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    // Up and down are consumed and forwarded to the two callbacks whatever view
                    // holds focus.
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        self.videoCallback.invoke()
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        self.pgcCallback.invoke()
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // Left leaves the bar through onLeft only from the first chip, compared by
                        // identity. From any other chip it falls through to return false, so the
                        // framework's own focus search moves left.
                        val firstChip = (self.chipEntries.firstOrNull() as SaveResult?)?.second
                        if (firstChip === tv) {
                            self.onLeft.invoke()
                            return true
                        }
                    }
                }
                return false
            }
            3 -> {
                val self = target as PageBar
                val focusable = self.buttonViews
                val tv = holder as TextView
                if (keyCode !in PageBar.DPAD_KEYS) return false
                // Key-ups of D-pad keys are consumed so the framework does not act on them. Other
                // actions fall to the final false.
                if (event.action == KeyEvent.ACTION_UP) return true
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            self.onDown.invoke(tv)
                            return true
                        }
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            // Moves focus one button left. A focused view that is not in the list
                            // gives -1, and the first button gives 0; both hand off to onLeft.
                            val idx = focusable.indexOf(tv)
                            if (idx > 0) {
                                focusable[idx - 1].requestFocus()
                            } else {
                                self.onLeft.invoke()
                            }
                            return true
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            val idx = focusable.indexOf(tv)
                            // The range excludes the last index, so the last button, or a view not
                            // found (-1), keeps focus. For example, with three buttons, idx 1
                            // moves to 2 and idx 2 stays.
                            if (idx in 0 until focusable.lastIndex) {
                                focusable[idx + 1].requestFocus()
                            }
                            return true
                        }
                        else -> return true
                    }
                }
                return false
            }
            4 -> {
                val self = target as HistorySidebarView
                val tabIds = self.tabIds
                val longPressDetectors = holder as LinkedHashMap<View, LongPressDetector>
                val focusController = self.focusController
                val tabViews = self.tabViews
                // While the focus controller is running, every key on every view of this listener
                // is consumed. Only events on tab views are forwarded to it.
                if (focusController.running) {
                    if (v in tabViews) {
                        focusController.onKey(keyCode, event)
                    }
                    return true
                }
                // Horizontal movement walks this freshly collected list. A view missing from it
                // gets no handling and the key passes through.
                val focusable = self.collectFocusableViews()
                val idx = focusable.indexOf(v)
                if (idx < 0) return false
                val tabIndex = tabViews.indexOf(v)
                val isSearchButton = v === self.searchButton
                // A view with a long-press detector activates its tab on key-up; a view without
                // one activates on key-down, as the branches below show.
                val detector = longPressDetectors[v]
                val isCenterKey = keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    keyCode == KeyEvent.KEYCODE_ENTER

                if (event.action == KeyEvent.ACTION_DOWN) {
                    // The first confirm press on a view with a detector hands a task to the
                    // detector. The key-up handling below cancels or resolves it.
                    if (isCenterKey && event.repeatCount == 0 && detector != null) {
                        detector.schedule(DispatchTask2(self, v, 11))
                    }
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            // The search button first switches to tab 0 when another tab is
                            // selected, then opens the search dialog on the watch page.
                            if (isSearchButton && event.repeatCount == 0) {
                                if (self.selectedTab != 0) {
                                    self.selectTab(0)
                                }
                                self.watchPage.openSearchDialog()
                            } else if (event.repeatCount == 0 && detector == null && tabIndex >= 0) {
                                // A tab view whose index has no matching id is consumed without
                                // action. Pressing the already selected tab activates it instead
                                // of reselecting it.
                                val tabId = tabIds.getOrNull(tabIndex) ?: return true
                                if (tabId == self.selectedTab) {
                                    self.activateSelected(true)
                                } else {
                                    self.selectTab(tabId)
                                }
                            }
                            return true
                        }
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            // From the first focusable view, left goes to the viewStyle callback;
                            // elsewhere it steps one view back in the list.
                            if (idx == 0) {
                                self.viewStyle.invoke()
                            } else {
                                focusable[idx - 1].requestFocus()
                            }
                            return true
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            if (idx < focusable.size - 1) {
                                focusable[idx + 1].requestFocus()
                            }
                            return true
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            val selectedTab = self.selectedTab
                            // Down enters the content of the selected tab. The watch and usage
                            // tabs have their own targets, and every other tab id is resolved
                            // through pageForRegion, which may give null, leaving focus unchanged.
                            if (selectedTab == self.WATCH_TAB) {
                                self.modernPanel?.focusSelectedTab()
                            } else if (selectedTab == self.USAGE_TAB) {
                                val firstBtn = self.usagePanel?.rangeButtons?.firstOrNull()
                                if (firstBtn != null) firstBtn.requestFocus()
                            } else {
                                self.pageForRegion(selectedTab)?.focusToolbar()
                            }
                            return true
                        }
                        // Up is consumed so focus cannot leave the sidebar upward.
                        KeyEvent.KEYCODE_DPAD_UP -> return true
                    }
                }

                if (event.action == KeyEvent.ACTION_UP) {
                    // When the focus controller reports a pending click on key-up of confirm or
                    // back, the key-up is swallowed and the detector is reset. This keeps that
                    // release from also switching tabs.
                    if ((isCenterKey || keyCode == KeyEvent.KEYCODE_BACK) &&
                        focusController.consumePendingClick()
                    ) {
                        detector?.cancelPending()
                        detector?.triggered = false
                        return true
                    }
                    if (isCenterKey && detector != null && tabIndex >= 0) {
                        detector.cancelPending()
                        // triggered is read and then cleared, so every press starts unflagged. A
                        // release after a long press that left the controller running does not
                        // also select the tab.
                        val wasLongPress = detector.triggered
                        detector.triggered = false
                        if (wasLongPress && focusController.running) {
                            return true
                        }
                        // A plain release on a tab with a detector follows the same rule as the
                        // key-down path: reselecting the current tab activates it.
                        val tabId = tabIds.getOrNull(tabIndex) ?: return true
                        if (tabId == self.selectedTab) {
                            self.activateSelected(true)
                        } else {
                            self.selectTab(tabId)
                        }
                        return true
                    }
                }
                return false
            }
            5 -> {
                val self = target as ImageView
                val tabView = holder as HomeTabView
                if (event.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        if (event.repeatCount == 0) self.performClick()
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        tabView.focusTabLater()
                    }
                    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT,
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                    }
                    else -> return false
                }
                return true
            }
            6 -> {
                val self = target as ProfileView
                val longPressDetectors = holder as LinkedHashMap<View, LongPressDetector>
                val profileLoader = self.profileLoader
                val tabKeys = self.tabKeys
                val tabViews = self.tabViews
                // Mirrors the type 4 branch for the profile screen. Tabs are keyed by strings
                // here, and profileLoader plays the role of the focus controller.
                if (profileLoader.running) {
                    if (v in tabViews) {
                        profileLoader.onKey(keyCode, event)
                    }
                    return true
                }
                // As in type 4, only views in this list are handled. Horizontal moves step through
                // it by index, and the first entry's left goes to sideNav.
                val focusable = self.buildFocusableTabs()
                val idx = focusable.indexOf(v)
                if (idx < 0) return false
                val tabIndex = tabViews.indexOf(v)
                val isSearchButton = v === self.profileHistorySearchButton
                val detector = longPressDetectors[v]
                val isCenterKey = keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    keyCode == KeyEvent.KEYCODE_ENTER

                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (isCenterKey && event.repeatCount == 0 && detector != null) {
                        // Schedules the long-press task for a view that has a detector, only on
                        // the first confirm press. The key-up branch below cancels it or reads
                        // whether it fired.
                        detector.schedule(DispatchTask2(self, v, 15))
                    }
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            if (isSearchButton && event.repeatCount == 0) {
                                // The search button switches to the watch history tab if needed
                                // before opening its search dialog.
                                if (self.currentTab != "watch_history") {
                                    self.switchTab("watch_history")
                                }
                                self.watchHistoryView.openSearchDialog()
                            } else if (event.repeatCount == 0 && detector == null && tabIndex >= 0) {
                                val tabId = tabKeys.getOrNull(tabIndex) ?: return true
                                // Tab keys are cast to String, and openTab receives the key
                                // whether or not it is the current tab. This differs from type 4,
                                // which chooses between activating and selecting.
                                self.openTab(tabId as String)
                            }
                            return true
                        }
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            if (idx == 0) {
                                self.sideNav.invoke()
                            } else {
                                focusable[idx - 1].requestFocus()
                            }
                            return true
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            if (idx < focusable.size - 1) {
                                focusable[idx + 1].requestFocus()
                            }
                            return true
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            // Looked up first but used only when the current tab has no dedicated
                            // branch; the info page is the last fallback.
                            val panel = self.tabPanels[self.currentTab]
                            if (self.currentTab == "messages") {
                                val mc = self.messageCenterView
                                val tabs = mc.tabViews
                                // In the messages tab, focus goes to the message center's tab for
                                // its current index. An out-of-range index does nothing, through
                                // getOrNull.
                                tabs.getOrNull(mc.currentTab)?.requestFocus()
                            } else if (self.currentTab == "likes") {
                                self.likesRecycler.realignSelection()
                            } else if (self.currentTab == "watch_history") {
                                self.watchHistoryView.focusToolbar()
                            } else if (panel != null) {
                                panel.requestInitialFocus()
                            } else {
                                // The info page's first control: the account buttons, or the login row when logged out.
                                self.infoPage.requestFocus()
                            }
                            return true
                        }
                        KeyEvent.KEYCODE_DPAD_UP -> return true
                    }
                }

                if (event.action == KeyEvent.ACTION_UP) {
                    if ((isCenterKey || keyCode == KeyEvent.KEYCODE_BACK) &&
                        profileLoader.consumePendingClick()
                    ) {
                        detector?.cancelPending()
                        detector?.triggered = false
                        return true
                    }
                    // A plain release on a tab with a detector opens that tab, unless a long press
                    // fired and the loader is now running.
                    if (isCenterKey && detector != null && tabIndex >= 0) {
                        detector.cancelPending()
                        val wasLongPress = detector.triggered
                        detector.triggered = false
                        if (wasLongPress && profileLoader.running) {
                            return true
                        }
                        val tabId = tabKeys.getOrNull(tabIndex) ?: return true
                        self.openTab(tabId as String)
                        return true
                    }
                }
                return false
            }
            7 -> {
                val self = target as DispatchTask2
                val layout = holder as LinearLayout
                val holder = NativePlayerActivity.instanceRef
                // Only confirm and left/right are handled here. Confirm keys are consumed on every
                // action, but only the first key-down invokes the task.
                return when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                            self.invoke()
                        }
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                            // Left jumps to the row's first child and right to its last, not one
                            // step. An empty layout yields null children, so nothing is focused,
                            // but the key is still consumed.
                            val firstChild = layout.getChildAt(0)
                            val lastChild = layout.getChildAt(layout.childCount - 1)
                            val targetView = if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) firstChild else lastChild
                            targetView?.requestFocus()
                            true
                        } else {
                            false
                        }
                    }
                    else -> false
                }
            }
            8 -> {
                val layout = target as LinearLayoutHolder
                val self = holder as ResultAdapter
                val root = layout.layout
                if (event.action != KeyEvent.ACTION_DOWN) return false
                // The row must sit directly inside a FadingRecyclerView; otherwise, or when the
                // adapter position is unknown, the key passes through.
                val emoteRecycler = root.parent as? FadingRecyclerView ?: return false
                val pos = emoteRecycler.getChildAdapterPosition(root)
                if (pos < 0) return false
                // preloadThreshold serves as the column count of the grid. For example, with 4
                // columns, pos 7 gives row 1 and col 3; up then focuses item 3, and right does
                // nothing because col 3 is the last column.
                val row = pos / self.preloadThreshold
                val col = pos % self.preloadThreshold
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        // Confirm passes the item at this position to the listener once per press.
                        if (event.repeatCount == 0) self.listener.invoke(self.items[pos])
                    }
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        if (row == 0) {
                            // Up from the top row and left from the first column leave the grid
                            // through callbacks instead of moving focus.
                            self.onRetry.invoke()
                        } else {
                            emoteRecycler.focusItem(pos - self.preloadThreshold)
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // A null result from belowIndex means no item below, and focus stays put.
                        val down = ViewUtils.belowIndex(pos, self.preloadThreshold, self.items.size)
                        if (down != null) {
                            emoteRecycler.focusItem(down)
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (col == 0) {
                            self.onStart.invoke()
                        } else {
                            emoteRecycler.focusItem(pos - 1)
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // Right stops at the row's last column and at the last item of a partial
                        // row.
                        if (col < self.preloadThreshold - 1 && pos + 1 < self.items.size) {
                            emoteRecycler.focusItem(pos + 1)
                        }
                    }
                    else -> return false
                }
                return true
            }
            9 -> {
                val keyAction = target as LinkedHashMap<Int, String>
                val dialog = holder as BlurContainer
                if (event.action != KeyEvent.ACTION_DOWN) return false
                // Each key-down is consumed here, even one that matches neither a mapped key nor
                // confirm. A mapped key appends its keyword and dismisses the popup, and confirm
                // only dismisses it.
                val name = keyAction[keyCode]
                if (name != null) {
                    dialog.appendKeyword(name)
                    dialog.popupWindow?.dismiss()
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    dialog.popupWindow?.dismiss()
                }
                return true
            }
            10 -> {
                val self = target as ItemSource
                val check = holder as ValueTransform
                if (event.action != KeyEvent.ACTION_DOWN) return false
                // Confirm runs the item action once per press. Every other key-down goes to check,
                // whose result decides whether the key is consumed.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.repeatCount == 0) self.invoke()
                    return true
                }
                return check.invoke(keyCode) as Boolean
            }
            11 -> {
                val self = target as LinearLayout
                val panel = holder as SettingsPanel2
                if (event.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // Left returns focus to the navigation item of the currently selected
                        // category.
                        panel.navItems[panel.selectedCategory].requestFocus()
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        if (event.repeatCount == 0) self.performClick()
                        return true
                    }
                }
                return false
            }
            12 -> {
                val self = target as ScrollView
                val panel = holder as SettingsPanel2
                if (event.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Scrolls 60 density-scaled pixels per key-down, so at density 2.0 each
                        // press moves 120 px. Repeats keep scrolling.
                        self.smoothScrollBy(0, -(60 * panel.density).toInt())
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        self.smoothScrollBy(0, (60 * panel.density).toInt())
                        return true
                    }
                }
                return false
            }
            13 -> {
                val self = target as SourceWrapper
                val frameLayout = holder as LoginFrameLayout
                // Acts only on the first key-down. Repeats and key-ups are never consumed.
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                    val pos = self.absoluteAdapterPosition
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            // pos <= 0 also covers NO_POSITION (-1), so a detached item on up goes
                            // to the presenter callback too.
                            if (pos <= 0) {
                                frameLayout.presenter.invoke()
                                return true
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            frameLayout.focusCallback.invoke()
                            return true
                        }
                    }
                }
                return false
            }
            14 -> {
                val editText = target as EditText
                val self = holder as BiliSpaceSearch
                if (event.action != KeyEvent.ACTION_DOWN) return false
                return when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // Left and right move the caret one character. At either end they return
                        // false, so the framework can move focus out of the field.
                        val pos = editText.selectionStart
                        if (pos > 0) {
                            editText.setSelection(pos - 1)
                            true
                        } else false
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        val pos = editText.selectionEnd
                        // A null text counts as length 0, so right is never consumed then.
                        if (pos < (editText.text?.length ?: 0)) {
                            editText.setSelection(pos + 1)
                            true
                        } else false
                    }
                    // Up is consumed so focus cannot leave the field upward.
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        if (event.repeatCount == 0) {
                            val actContext = self.activity
                            // The confirm work is posted to the field's message queue instead of
                            // running inside the key callback.
                            editText.post(TaskRunnable2(self, actContext, editText, 11))
                        }
                        true
                    }
                    else -> false
                }
            }
            15 -> {
                val self = target as ItemSource
                val calendarView = holder as CalendarView
                if (event.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        if (event.repeatCount == 0) self.invoke()
                    }
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        calendarView.dayListener.invoke()
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Down focuses the first focusable day view; if none exists or the request
                        // fails, selectListener is invoked instead.
                        val firstEntry = calendarView.dayViews.firstOrNull { it.isFocusable }
                        if (firstEntry?.requestFocus() != true) {
                            calendarView.selectListener.invoke()
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        val parent = v.parent as? LinearLayout
                        // Scans left past non-focusable siblings in the same LinearLayout. For
                        // example, with children [A focusable, B not, v], idx starts at 1, skips B
                        // and focuses A. With no focusable sibling, or no LinearLayout parent,
                        // navListener is invoked.
                        var idx = (parent?.indexOfChild(v) ?: -1) - 1
                        while (parent != null && idx >= 0 && !parent.getChildAt(idx).isFocusable) idx--
                        if (parent != null && idx >= 0) {
                            parent.getChildAt(idx).requestFocus()
                        } else calendarView.navListener.invoke()
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        val parent = v.parent as? LinearLayout
                        // Scans right the same way. If no focusable sibling is found, the key is
                        // still consumed and focus stays.
                        var idx = (parent?.indexOfChild(v) ?: -1) + 1
                        while (parent != null && idx < parent.childCount &&
                            !parent.getChildAt(idx).isFocusable) idx++
                        if (parent != null && idx < parent.childCount) {
                            parent.getChildAt(idx).requestFocus()
                        }
                    }
                    else -> return false
                }
                return true
            }
            16 -> {
                val self = target as DanmakuTask
                val layout = holder as LinearLayout
                val holder = VideoDetailActivity.DEFAULT_POSITION
                // Same row behavior as type 7: confirm runs the task once, and left or right jumps
                // to the first or last child. This branch differs in that it checks the key-down
                // condition before matching the key.
                return when {
                    event.action == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) &&
                        event.repeatCount == 0 -> {
                        self.invoke()
                        true
                    }
                    event.action == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) &&
                        event.repeatCount == 0 -> {
                        val firstChild = layout.getChildAt(0)
                        val lastChild = layout.getChildAt(layout.childCount - 1)
                        val targetView = if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) firstChild else lastChild
                        targetView?.requestFocus()
                        true
                    }
                    else -> false
                }
            }
        }
        val self = target as ScrollHostWrapper
        val adapter = holder as SelectionAdapter
        val items = adapter.items
        val isDpad = keyCode in SelectionAdapter.DPAD_KEYS
        // The default grid handler uses adapter.columns as the row width and requires the host
        // view's direct parent to be a FadingRecyclerView.
        val parent = self.host.parent
        val group = parent as? FadingRecyclerView ?: return false
        // Non-DOWN events are consumed only for D-pad keys, so the framework does not run its own
        // focus search on them. Other keys pass through. This check runs only after the root is
        // found inside an FadingRecyclerView.
        if (event.action != KeyEvent.ACTION_DOWN) return isDpad
        val index = self.absoluteAdapterPosition
        if (index == RecyclerView.NO_POSITION) return false
        val isRepeat = event.repeatCount > 0
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                // Up from the first row invokes onItemLongClick, otherwise it moves one row up.
                // For example, with 3 columns, index 5 focuses 2 and index 2 invokes the callback,
                // including on held-key repeats.
                if (index < adapter.columns) adapter.onItemLongClick.invoke()
                else group.focusItem(index - adapter.columns)
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                val targetIndex = ViewUtils.belowIndex(index, adapter.columns, items.size)
                if (targetIndex != null) group.focusItem(targetIndex)
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Left from column 0 invokes onItemClick only on the first press. Held-key repeats
                // are consumed there without moving.
                val col = index % adapter.columns
                if (col == 0) {
                    if (!isRepeat) adapter.onItemClick.invoke()
                } else group.focusItem(index - 1)
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                val rightIdx = index + 1
                val col = index % adapter.columns
                // Right at the last column, or from the last item of a partial row, invokes the
                // footer callback once per press. For example, with 3 columns, index 5 (col 2)
                // calls it. When footer is null, the key is just consumed.
                if (col == adapter.columns - 1 || rightIdx >= items.size) {
                    if (!isRepeat) adapter.footer?.invoke()
                } else group.focusItem(rightIdx)
            }
            else -> return false
        }
        return true
    }
}
