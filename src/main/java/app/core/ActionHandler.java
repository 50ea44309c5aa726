/*
 * Dispatches one callback for a VideoGridPanel, where the mode fixed at construction decides what
 * invoke does with its argument. Modes 0 and 4 load a page, 1 scrolls to the item nearest a View,
 * 3 loads more, 2 opens a clicked video, 5 starts a TaskRunner on a new thread, 6 enters
 * multi-select, and any other mode starts a background task. Each mode casts the argument to the
 * type it expects, so a mismatched argument throws ClassCastException. The handler stores nothing
 * beyond its two final fields; every read and write goes to the owner panel's fields, and invoke
 * returns MediaHelper.UNIT in every mode.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.PgcDetailActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

import java.util.ArrayList;

public final class ActionHandler implements ValueTransform {
    public final VideoGridPanel owner;
    /**
     * Set once at construction; any value other than 0 to 6 takes the default branch.
     */
    public final int mode;

    public ActionHandler(VideoGridPanel owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // app.core.ValueTransform
    public final Object invoke(Object obj) {
        Activity activity;
        // Both stay null unless the watch-later branch registers a source, and a non-null
        // pendingKey is what makes either intent carry source_token.
        String sourceToken = null;
        Object pendingKey = null;
        switch (this.mode) {
            case 0:
                // The argument must be an Integer page value; any other type throws
                // ClassCastException.
                this.owner.loadPage((Integer) obj, false);
                break;
            case 1:
                VideoGridPanel.scrollToNearestItem(this.owner, (View) obj);
                break;
            case 2:
                VideoItem videoItem = (VideoItem) obj;
                UtilsKt.checkParameterIsNotNull("video", videoItem);
                VideoGridPanel videoGridPanel = this.owner;
                // In selection mode a click only toggles the item's selection and nothing is
                // opened.
                if (videoGridPanel.selectionMode) {
                    videoGridPanel.toggleSelection(videoItem);
                    break;
                } else {
                    ScreenGridView screenGridView = videoGridPanel.gridView;
                    // Before leaving the grid, the adapter position of the item holding focus goes
                    // into pendingFocusPosition; if nothing is focused or the focused view sits
                    // outside any item, the old value is kept.
                    View focusedView = screenGridView.findFocus();
                    if (focusedView != null) {
                        View containingChild = screenGridView.findContainingItemView(focusedView);
                        ViewHolder viewHolder = containingChild == null ? null : screenGridView.getChildViewHolder(containingChild);
                        if (viewHolder != null) {
                            videoGridPanel.pendingFocusPosition = viewHolder.getAdapterPosition();
                        }
                    }
                    boolean z = videoItem.isPgc;
                    String str = videoItem.pic;
                    String str2 = videoItem.title;
                    String str3 = videoItem.bvid;
                    if (z) {
                        // For PGC items the bvid field carries the season id; a value that does
                        // not parse as a long makes the click do nothing.
                        Long seasonId = StringUtils.toLongOrNull(str3);
                        if (seasonId != null) {
                            long seasonIdValue = seasonId.longValue();
                            Context context = videoGridPanel.getContext();
                            Context context1 = videoGridPanel.getContext();
                            Intent intent = new Intent(context1, (Class<?>) PgcDetailActivity.class);
                            intent.putExtra("season_id", seasonIdValue);
                            intent.putExtra("media_id", videoItem.mediaId);
                            intent.putExtra("title", str2);
                            intent.putExtra("cover", str);
                            context.startActivity(intent);
                        }
                    } else {
                        // Only the watch_later list registers a playback source: the cached items
                        // are turned into a mutable list, and the panel's nextPage and hasMore go
                        // into mutable holders that are handed to the Supplier together with the
                        // panel.
                        if (UtilsKt.areEqual(videoGridPanel.listKind, "watch_later")) {
                            ArrayList arrayList = CollectionUtils.toMutableList(videoGridPanel.cachedItems);
                            MutableInt nextPage = new MutableInt();
                            nextPage.value = videoGridPanel.nextPage;
                            Flag hasMore = new Flag();
                            hasMore.value = videoGridPanel.hasMore;
                            Flag flag = new Flag();
                            Handler handler = PlayUrlCache.mainHandler;
                            String string = videoGridPanel.getContext().getString(R.string.following_tab_watch_later);
                            UtilsKt.checkNotNullParam("getString(...)", string);
                            BatchTask batchTask = new BatchTask(1, arrayList);
                            Supplier supplier = new Supplier(flag, hasMore, videoGridPanel, nextPage, arrayList, 1);
                            // cachePlayUrl returns a token string for the registered source, and
                            // the same token is recorded in the panel's pendingKeys.
                            sourceToken = PlayUrlCache.cachePlayUrl(new MediaSource2(string, batchTask, supplier));
                            pendingKey = sourceToken;
                            videoGridPanel.pendingKeys.add((String) pendingKey);
                        }
                        AppPrefs appPrefs = AppPrefs.INSTANCE;
                        Intent intent;
                        // The AppPrefs setting picks the target: the detail screen gets the item's
                        // display fields, while the player gets only bvid and cid.
                        if (AppPrefs.isVideoDetailBeforePlay()) {
                            Context context3 = videoGridPanel.getContext();
                            intent = new Intent(context3, (Class<?>) VideoDetailActivity.class);
                            intent.putExtra("bvid", str3);
                            intent.putExtra("title", str2);
                            intent.putExtra("pic", str);
                            intent.putExtra("owner_name", videoItem.ownerName);
                            intent.putExtra("owner_face", videoItem.ownerFace);
                            intent.putExtra("owner_mid", videoItem.ownerMid);
                            intent.putExtra("view", videoItem.view);
                            intent.putExtra("danmaku", videoItem.danmaku);
                            intent.putExtra("duration", videoItem.duration);
                            if (pendingKey != null) {
                                intent.putExtra("source_token", sourceToken);
                            }
                        } else {
                            Context context4 = videoGridPanel.getContext();
                            intent = new Intent(context4, (Class<?>) NativePlayerActivity.class);
                            intent.putExtra("bvid", str3);
                            intent.putExtra("cid", videoItem.cid);
                            if (pendingKey != null) {
                                intent.putExtra("source_token", sourceToken);
                            }
                        }
                        videoGridPanel.getContext().startActivity(intent);
                    }
                }
                break;
            case 3:
                // The Integer argument is handed to loadMoreIfNeeded together with the owner
                // panel.
                VideoGridPanel.loadMoreIfNeeded(this.owner, (Integer) obj);
                break;
            case 4:
                this.owner.loadPage((Integer) obj, false);
                break;
            case 5:
                VideoItem videoItem2 = (VideoItem) obj;
                UtilsKt.checkParameterIsNotNull("v", videoItem2);
                // TaskRunner kind 23 removes the video from watch later (TaskRunner2 has no kind 23).
                TaskRunner task = new TaskRunner(videoItem2, this.owner, 23);
                // Each call starts a new plain Thread, so two quick calls on different items run
                // at the same time.
                new Thread(task).start();
                break;
            case 6:
                UtilsKt.checkParameterIsNotNull("<unused var>", (VideoItem) obj);
                VideoGridPanel videoGridPanel2 = this.owner;
                SelectionAdapter selectionAdapter = videoGridPanel2.gridAdapter;
                SelectionBar selectionBar = videoGridPanel2.selectionBar;
                // Entering selection mode needs a selection bar; while a load runs, a short
                // loading toast is shown instead, and an empty item cache does nothing.
                if (selectionBar != null) {
                    if (videoGridPanel2.loading) {
                        Toast.makeText(videoGridPanel2.getContext(), R.string.common_loading, Toast.LENGTH_SHORT).show();
                    } else if (!videoGridPanel2.cachedItems.isEmpty()) {
                        // The flag is set first, then the bar is shown, load-more is turned off on
                        // the adapter, old keys are cleared with the count reset to 0, and the
                        // adapter switches to selection with an empty set before the top padding
                        // is reapplied; focusCancel runs both before and after these steps.
                        videoGridPanel2.selectionMode = true;
                        selectionBar.setVisibility(View.VISIBLE);
                        selectionBar.focusCancel();
                        selectionAdapter.setHasMore(false);
                        videoGridPanel2.selectedKeys.clear();
                        selectionBar.updateCount(0);
                        selectionAdapter.setSelection(true, EmptySet.INSTANCE);
                        videoGridPanel2.applyTopPadding();
                        selectionBar.focusCancel();
                    }
                }
                break;
            default:
                UtilsKt.checkParameterIsNotNull("<unused var>", (VideoItem) obj);
                Context context5 = this.owner.getContext();
                // Without an Activity context the default mode does nothing.
                if (!(context5 instanceof Activity)) {
                    activity = null;
                } else {
                    activity = (Activity) context5;
                }
                if (activity != null && !this.owner.loading) {
                    // loading is set before the thread starts, so a second call while it is true
                    // is ignored; the loading bar is shown on this thread and the current
                    // requestId goes to the task.
                    this.owner.loading = true;
                    this.owner.loadingBar.setVisibility(View.VISIBLE);
                    int i = this.owner.requestId;
                    // TaskRunner2 kind 1 gathers the viewed watch-later items on this thread.
                    TaskRunner2 loadTask = new TaskRunner2(this.owner, i, activity, 1);
                    new Thread(loadTask).start();
                }
                break;
        }
        return MediaHelper.UNIT;
    }
}
