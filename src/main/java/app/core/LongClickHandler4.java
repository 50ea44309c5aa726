package app.core;

import android.view.View;

import com.elvetix.bt.VideoDetailActivity;

import java.util.ArrayList;

/**
 * Long press on a row of the detail screen's lists (VideoListAdapter). Kind 3 is an episode row
 * (EpisodeViewHolder): it does what the row's click does (ClickHandler 25, play that episode).
 * Kind 4 is a related-video card (NavItemHolder): the card is focused and the page's card options
 * menu (VideoDetailActivity.getCardOptions) opens for that video.
 */
public final class LongClickHandler4 implements View.OnLongClickListener {
    public final Object holder;
    public final VideoDetailActivity activity;
    public final int kind;

    public LongClickHandler4(Object holder, VideoDetailActivity activity, int kind) {
        this.holder = holder;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View v) {
        VideoDetailActivity activity = this.activity;
        switch (this.kind) {
            case 3:
                new ClickHandler(this.holder, activity, 25).onClick(v);
                return true;
            case 4: {
                ArrayList related = activity.relatedItems;
                int pos = ((NavItemHolder) this.holder).getAbsoluteAdapterPosition();
                // A card that is no longer bound (or out of the list) leaves the press to the view.
                if (pos == -1 || pos >= related.size()) {
                    return false;
                }
                activity.currentSection = DetailSection.RELATED;
                activity.relatedIndex = pos;
                activity.refreshSectionStyles();
                CardOptionsHelper.show2(activity.getCardOptions(), toVideoItem((RelatedItem) related.get(pos)), v, null, 12);
                return true;
            }
            default:
                return false;
        }
    }

    /** The related card as a video card: bvid, title, cover, owner, counts, duration and aid; the rest default. */
    private static VideoItem toVideoItem(RelatedItem item) {
        return new VideoItem(item.bvid, item.title, item.coverUrl, item.owner, "", 0L, item.playCount,
                item.danmakuCount, item.duration, 0L, 0L, item.id, null, null, null, null, null, null, 0L, 0, 0, 0,
                null, null, 0, 0L, 0L, false, false, 0L, null, null, null, false, null, 0, null, null, 0L, null, 0,
                0L, 0, null, null, null, null, false, false, false, 0, -3072, 4194303);
    }
}
