/*
 * Applies a page of related videos to the activity's comment panel. It drops the page if the panel
 * is missing, not on the RELATED tab, or showing a different video URL. Otherwise it clears
 * relatedLoading, stores the next paging offset, and then either replaces the panel's items or
 * appends only ids not already shown.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 把后台拉到的相关视频列表写入侧边栏：面板不在相关页或视频已切换时丢弃，追加时按 id 去重。
 */
public final class RelatedListUpdater implements Runnable {

    public final NativePlayerActivity activity;
    public final String pageUrl;
    public final RelatedVideosPage entry;
    public final boolean replace;
    public final ArrayList<CommentItem> items;
    public final boolean autoScroll;
    public final String excludeKey;

    public RelatedListUpdater(NativePlayerActivity activity, String pageUrl, RelatedVideosPage entry, boolean replace, ArrayList<CommentItem> items, boolean autoScroll, String excludeKey) {
        this.activity = activity;
        this.pageUrl = pageUrl;
        this.entry = entry;
        this.replace = replace;
        this.items = items;
        this.autoScroll = autoScroll;
        this.excludeKey = excludeKey;
    }

    @Override
    public final void run() {
        NativePlayerActivity playerActivity = activity;

        // 面板已关或不在相关页：丢弃
        CommentPanel inline = playerActivity.commentPanel;
        if ((inline != null ? inline.mode : null) != PageTab.RELATED) return;

        // 当前 URL 已换成别的视频：丢弃
        if (!UtilsKt.areEqual(playerActivity.videoUrl, pageUrl)) return;

        // relatedLoading is cleared only after both checks pass, so a dropped result leaves the
        // flag unchanged.
        playerActivity.relatedLoading = false;
        String nextOff = entry.nextOffset;
        // The offset is blanked when this batch is empty or the next offset equals excludeKey; for
        // example, a next offset equal to excludeKey stores an empty string, so no further offset
        // is kept.
        String safeNext = (!items.isEmpty() && !nextOff.equals(excludeKey)) ? nextOff : "";
        playerActivity.relatedNextOffset = safeNext;

        if (replace) {
            CommentPanel p = playerActivity.commentPanel;
            if (p != null) {
                // An empty replace shows a single placeholder item with id "empty" and the
                // related-empty text.
                List toShow = items.isEmpty()
                        ? UtilsKt.singletonListOf(new CommentItem("empty", playerActivity.getString(R.string.player_related_empty), null, 0, false, null, null, 0, 0, null, null, 8188))
                        : items;
                p.submitItems(toShow);
            }
            return;
        }
        CommentPanel p = playerActivity.commentPanel;
        if (p == null) return;

        // 只追加面板里还没有的 id
        HashSet<Object> seenIds = new HashSet<>();
        // The set is seeded with the ids already shown. seenIds.add then returns false for those
        // and for repeats within this batch, so each id is appended at most once.
        for (CommentItem ci : (Iterable<CommentItem>) p.items) {
            seenIds.add(ci.id);
        }
        ArrayList<CommentItem> toAdd = new ArrayList<>();
        for (CommentItem it : items) {
            if (seenIds.add(it.id)) toAdd.add(it);
        }
        if (!toAdd.isEmpty()) {
            int oldSize = p.items.size();
            // oldSize is read before the list is replaced, so notifyAppended gets the index where
            // the new items start.
            p.items = ListUtils.plus(p.items, toAdd);
            p.notifyAppended(oldSize);
            if (autoScroll) p.scrollToNew();
        }
    }
}
