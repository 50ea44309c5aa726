/*
 * Turns callbacks from the following view into actions on the FollowingView it is bound to. Each
 * instance is fixed to one behaviour by `kind`, and `invoke` casts the incoming value to the type
 * that behaviour expects. The behaviours are: open a user's space screen, show the group picker,
 * restore focus, react to tab clicks and tab notifications, apply a tag filter, refocus the feed,
 * run a header action, or return focus to the tabs. Every branch returns Unit, so callers get no
 * result back from it.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.view.View
import com.elvetix.bt.UpSpaceActivity

/**
 * `kind` is read on every call and never changes. A value of the wrong type for the chosen kind
 * fails its cast with ClassCastException before anything happens to `owner`.
 */
class ActionHandler3(val owner: FollowingView, val kind: Int) : ValueTransform {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val user = value as FollowingUser
                val fv = owner
                val up = user.mid
                // The user is dismissed on the owner before the space screen starts. The same mid
                // goes into the intent as "up_mid", together with the name and face.
                fv.dismissUp(up)
                val ctx = fv.context
                val intent = Intent(fv.context, UpSpaceActivity::class.java)
                intent.putExtra("up_mid", up)
                intent.putExtra("up_name", user.uname)
                intent.putExtra("up_face", user.face)
                ctx.startActivity(intent)
                return Unit
            }
            1 -> {
                val user = value as FollowingUser
                val fv = owner
                val ret = fv.context
                // The picker needs an Activity. When the view's context is anything else, the call
                // quietly does nothing.
                val act = ret as? Activity
                if (act == null) {
                    return Unit
                }
                // The callback, built with mode 3, captures the group id current at this moment
                // together with the view and the user.
                GroupPickerPanel(act, user.mid, user.uname, UiCallback(fv.groupId, fv, user, 3)).loadGroups()
                return Unit
            }
            2 -> {
                val hasEntry = value as Int
                val fv = owner
                val sb = fv.sortBar
                if (fv.selectedTab == 0 && sb != null && sb.visibility == View.VISIBLE) {
                    // A tag filter outranks a group: with groupTag set, index 2 is used even if
                    // groupId is also set. With only groupId, index 1 is used, and with neither,
                    // index 0. getOrNull turns an index past the end of headerViews into no focus
                    // change.
                    val sortIndex = if (fv.groupTag != null) 2 else if (fv.groupId != null) 1 else 0
                    val btn = fv.headerViews.getOrNull(sortIndex) as View?
                    if (btn != null) {
                        btn.requestFocus()
                    }
                } else if (fv.selectedTab == 0) {
                    // Tab 0 with the sort bar missing or hidden hands focus to the feed through
                    // post, so it runs after pending layout.
                    val feed = fv.feedList as FadingRecyclerView
                    feed.post(DeferredTask2(1, feed))
                } else {
                    // On other tabs the toggle is looked up by the selected tab id and may be
                    // absent.
                    val toggle = fv.tabViews.get(fv.selectedTab)
                    if (toggle != null) {
                        toggle.requestInitialFocus()
                    }
                }
                return Unit
            }
            3 -> {
                val pos = value as Int
                val fv = owner
                // The clicked position is mapped through tabIds, and positions out of range are
                // ignored. Clicking the tab that is already selected runs handleBack instead of
                // selecting it again.
                val ret = fv.tabIds.getOrNull(pos) as Int?
                if (ret != null) {
                    val tabId = ret
                    if (tabId == fv.selectedTab) {
                        fv.handleBack()
                    } else {
                        fv.selectTab(tabId)
                    }
                }
                return Unit
            }
            4 -> {
                val index = value as Int
                val fv = owner
                // indexOf gives -1 when selectedTab is not in tabIds, so no index matches and
                // nothing is notified.
                val focused = fv.tabIds.indexOf(fv.selectedTab)
                if (index == focused) {
                    fv.tabListener.notifyCurrentTab()
                }
                return Unit
            }
            5 -> {
                val tag = value as String
                val fv = owner
                // A tag replaces any group filter. The sort views are updated before the reload so
                // they already show the tag, and the ViewTask is posted to run after that.
                fv.groupId = null
                fv.groupName = ""
                fv.groupTag = tag
                fv.updateSortViews()
                fv.reload(true, false)
                fv.post(ViewTask(fv, 1))
                return Unit
            }
            6 -> {
                val count = value as Int
                val feed = owner.feedList as FadingRecyclerView
                feed.post(DeferredTask2(1, feed))
                return Unit
            }
            7 -> {
                val focus = value as Int
                val fv = owner
                // Header position 0 cycles the sort order and 1 opens groups. Every other value,
                // including negatives, opens search.
                when (focus) {
                    0 -> {
                        fv.cycleSortOrder()
                        return Unit
                    }
                    1 -> {
                        fv.onAction("group")
                        return Unit
                    }
                    else -> {
                        fv.onAction("search")
                        return Unit
                    }
                }
            }
            else -> {
                val position = value as Int
                // Every unlisted kind still needs an Int value to pass the cast.
                owner.focusTab()
                return Unit
            }
        }
    }
}
