/*
 * Runs one deferred job chosen by type, applying the int value to target, which each branch casts
 * to its own class. Many branches move focus to the item at adapter position value, and act only
 * if a view holder exists for that position. Others fetch data and post the result onward, loop as
 * a download worker, update badge or list state, or forward an audio focus change. Types with no
 * case fall to the default badge branch.
 */
package app.core;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.NativePlayerActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONObject;

public final class TaskRunnable4 implements Runnable
{
    /**
     * Selects the branch in run; it must match target's class, or the cast in that branch throws
     * ClassCastException.
     */
    public final int type;
    public final Object target;
    /**
     * Holds a position, tab, string resource id, room id or count, depending on type.
     */
    public final int value;
    
    @Override
    public final void run() {
        final int n = this.value;
        View view = null;
        switch (this.type) {
            default: {
                // Stores value as the live unread count and notifies the listener if one is set.
                final BadgeUpdater badgeUpdater = (BadgeUpdater)this.target;
                badgeUpdater.liveUnread = n;
                final MainActivityAction dynamicListener = badgeUpdater.dynamicListener;
                if (dynamicListener != null) {
                    dynamicListener.invoke();
                    return;
                }
                return;
            }
            case 17: {
                final ScreenGridView screenGridView = (ScreenGridView)this.target;
                // Refocuses only when the selection is still at value, so a later change of
                // selection is not undone.
                if (screenGridView.getSelectedPosition() == n) {
                    screenGridView.requestFocus();
                    return;
                }
                return;
            }
            case 16: {
                final FadingRecyclerView fadingRecyclerView = (FadingRecyclerView)this.target;
                // The holder is null when position value is not laid out, and then nothing
                // happens; the other focus branches behave the same way.
                final ViewHolder holder = fadingRecyclerView.findViewHolderForLayoutPosition(n);
                if (holder != null) {
                    final View itemView = holder.itemView;
                    if (itemView != null) {
                        fadingRecyclerView.scrollViewIntoView(itemView);
                        return;
                    }
                }
                return;
            }
            case 15: {
                final ContentGridPanel contentGridPanel = (ContentGridPanel)this.target;
                final ViewHolder holder = contentGridPanel.grid.findViewHolderForLayoutPosition(n);
                if (holder != null) {
                    final View itemView = holder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                        return;
                    }
                }
                return;
            }
            case 14: {
                final ContentGridView contentGridView = (ContentGridView)this.target;
                final ViewHolder holder = contentGridView.gridView.findViewHolderForLayoutPosition(n);
                if (holder != null) {
                    final View itemView = holder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                        return;
                    }
                }
                return;
            }
            case 13: {
                final CommentPanel commentPanel = (CommentPanel)this.target;
                final BilibiliApi instance = BilibiliApi.INSTANCE;
                // Fetches 24 videos on each side of currentUpId, one call per direction, chosen by
                // the boolean flag. A TaskRunnable5 of type 9 then carries both results and value
                // to the panel's handler.
                final JSONObject spaceVideosAround = BilibiliApi.getSpaceVideosAround(commentPanel.ownerMid, commentPanel.currentUpId, true, 24);
                final JSONObject spaceVideosAround2 = BilibiliApi.getSpaceVideosAround(commentPanel.ownerMid, commentPanel.currentUpId, false, 24);
                CommentPanel.mainHandler().post(new TaskRunnable5(commentPanel, n, spaceVideosAround, spaceVideosAround2, 9));
                return;
            }
            case 12: {
                final HedgedDownload hedgedDownload = (HedgedDownload)this.target;
                // Worker loop for slot value. The next attempt is claimed under the lock and read
                // outside it, so other workers and onAttemptFinished can proceed, then reported
                // back under the lock. The loop ends when nextAttempt returns null.
                while (true) {
                    final Attempt nextAttempt;
                    synchronized (hedgedDownload.lock) {
                        nextAttempt = hedgedDownload.nextAttempt(n);
                    }
                    if (nextAttempt == null) {
                        return;
                    }
                    IOException ex;
                    try {
                        // read() does not declare IOException; this keeps the catch below legal
                        if (false) {
                            throw (IOException) null;
                        }
                        hedgedDownload.retryPolicy.readChunk(nextAttempt.host, nextAttempt.group.startTime + nextAttempt.start, nextAttempt.buffer.length, nextAttempt);
                        // length counts the bytes still missing. A shortfall on an attempt not
                        // marked complete becomes a "short read" error, so a partial buffer is
                        // never reported as success.
                        final int length = nextAttempt.buffer.length - nextAttempt.length;
                        ex = ((length > 0 && !nextAttempt.complete) ? new IOException("short read") : null);
                    }
                    catch (final IOException e) {
                        ex = e;
                    }
                    catch (final RuntimeException e) {
                        ex = new IOException(e);
                    }
                    synchronized (hedgedDownload.lock) {
                        hedgedDownload.onAttemptFinished(nextAttempt, ex);
                    }
                }
            }
            case 11: {
                final OfflineCacheList offlineCacheList = (OfflineCacheList)this.target;
                final boolean canShow = offlineCacheList.canShow();
                final Context ctx = offlineCacheList.activity;
                // Nothing happens when canShow is false. Otherwise the old empty view is removed
                // first so a new one is not stacked on it, and value is the string resource used
                // for both the empty message and the toast.
                if (canShow) {
                    final TextView emptyView = offlineCacheList.emptyView;
                    if (emptyView != null) {
                        final ViewGroup container = offlineCacheList.container;
                        if (container != null) {
                            container.removeView(emptyView);
                        }
                    }
                    offlineCacheList.emptyView = null;
                    // The empty message appears only when the list has no items, while the toast
                    // shows either way.
                    if (offlineCacheList.items.isEmpty()) {
                        final String string = ctx.getString(n);
                        UtilsKt.checkNotNullExpressionValue("getString(...)", string);
                        offlineCacheList.showEmptyMessage(string);
                    }
                    Toast.makeText(ctx, n, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 10: {
                final ValueTransform valueTransform = (ValueTransform)this.target;
                final WeakReference currentInstance = NativePlayerActivity.instanceRef;
                valueTransform.invoke(n);
                return;
            }
            case 9: {
                final NativeMainActivity nativeMainActivity = (NativeMainActivity)this.target;
                final Set sharedSet = NativeMainActivity.preloadTabIndices;
                nativeMainActivity.selectTab(n, false);
                return;
            }
            case 8: {
                final DanmakuView danmakuView = (DanmakuView)this.target;
                // Whether this removes by index or by element depends on the declared type of
                // pendingBitmaps.
                danmakuView.pendingBitmaps.remove(n);
                return;
            }
            case 7: {
                final MessageCenterView messageCenterView = (MessageCenterView)this.target;
                final RecyclerView recyclerView = messageCenterView.recyclerView;
                // An unset recyclerView is reported through throwUninitialized.
                if (recyclerView == null) {
                    UtilsKt.throwUninitialized("recyclerView");
                    throw null;
                }
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    view = layoutManager.findViewByPosition(n);
                }
                // Focus goes to item value, or else to the first tab. Only when one of them takes
                // focus does the view itself stop being focusable in both touch and key modes.
                if (view != null && view.requestFocus()) {
                    messageCenterView.setFocusable(false);
                    messageCenterView.setFocusableInTouchMode(false);
                }
                else if (messageCenterView.tabViews.get(0).requestFocus()) {
                    messageCenterView.setFocusable(false);
                    messageCenterView.setFocusableInTouchMode(false);
                }
                return;
            }
            case 6: {
                final ManagerPanelView managerPanelView = (ManagerPanelView)this.target;
                final ViewHolder holder = managerPanelView.grid.findViewHolderForLayoutPosition(n);
                if (holder != null) {
                    final View itemView = holder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                        return;
                    }
                }
                return;
            }
            case 5: {
                final LivePlayerActivity livePlayerActivity = (LivePlayerActivity)this.target;
                // Fetches interaction info for room value, then posts a TaskRunner2 of type 6 with
                // the room id and the result to the activity's handler.
                final LiveInteractInfo interactFromRoom = BilibiliApi.INSTANCE.getInteractFromRoom(n);
                livePlayerActivity.mainHandler.post(new TaskRunner2(livePlayerActivity, n, interactFromRoom, 6));
                return;
            }
            case 4: {
                final HomeTabView homeTabView = (HomeTabView)this.target;
                final ViewHolder holder = homeTabView.videoGrid.findViewHolderForLayoutPosition(n);
                if (holder != null) {
                    final View itemView = holder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                        return;
                    }
                }
                return;
            }
            case 3: {
                final RecyclerView recyclerView2 = (RecyclerView)this.target;
                final ViewHolder holder = recyclerView2.findViewHolderForLayoutPosition(n);
                if (holder != null) {
                    final View itemView = holder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                        return;
                    }
                }
                return;
            }
            case 2: {
                final VideoGridPanel videoGridPanel = (VideoGridPanel)this.target;
                final ViewHolder holder = videoGridPanel.gridView.findViewHolderForLayoutPosition(n);
                if (holder != null) {
                    final View itemView = holder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                        return;
                    }
                }
                return;
            }
            case 1: {
                final EmotePicker emotePicker = (EmotePicker)this.target;
                final FadingRecyclerView recyclerView3 = emotePicker.recyclerView;
                if (recyclerView3 != null) {
                    // Does nothing when the picker's recyclerView is null.
                    recyclerView3.focusItem(n);
                    return;
                }
                return;
            }
            case 0: {
                // media3 AudioFocusManager's focus-change step (private): n follows the
                // AudioManager focus-change codes (1 gain, -1 loss, -2 transient loss, -3
                // transient loss that may duck); the manager tells its player and sets its state.
                // target is the manager's focus listener, which posted the change here.
                try {
                    // The method is looked up by name at run time; if it is missing or
                    // inaccessible, the ReflectiveOperationException is rethrown as
                    // IllegalStateException.
                    final java.lang.reflect.Method step = Class.forName("androidx.media3.exoplayer.AudioFocusManager$AudioFocusListener")
                            .getDeclaredMethod("lambda$onAudioFocusChange$0", int.class);
                    step.setAccessible(true);
                    step.invoke(this.target, n);
                }
                catch (final ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }
    
    /**
     * Arguments come in the order value, type, target.
     */
    public TaskRunnable4(final int value, final int type, final Object target) {
        this.type = type;
        this.target = target;
        this.value = value;
    }
    
    /**
     * Shortcut for type 5, where value is the room id passed to getInteractFromRoom.
     */
    public TaskRunnable4(final int value, final LivePlayerActivity target) {
        this.type = 5;
        this.value = value;
        this.target = target;
    }
}
