package app.core;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An episode row of the detail screens' episode lists: root is the row itself, and the views a
 * layout lacks are null (the text-only rows have no cover, stats or badge).
 */
public final class EpisodeViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout root;
    public final TextView title;
    public final ImageView cover;
    public final TextView publishTime;
    public final LinearLayout statsRow;
    public final TextView playCount;
    public final TextView danmakuCount;
    public final TextView duration;
    public final TextView pageCount;
    public final TextView badge;
    /** The episode page (group) the row was last bound for (VideoListAdapter). */
    public int group;

    /** A video's episode (page) row, as VideoListAdapter builds it. */
    public EpisodeViewHolder(LinearLayout root, TextView title, ImageView cover, TextView publishTime,
                             LinearLayout statsRow, TextView playCount, TextView danmakuCount,
                             TextView duration, TextView pageCount) {
        super(root);
        this.root = root;
        this.title = title;
        this.cover = cover;
        this.publishTime = publishTime;
        this.statsRow = statsRow;
        this.playCount = playCount;
        this.danmakuCount = danmakuCount;
        this.duration = duration;
        this.pageCount = pageCount;
        this.badge = null;
    }

    /** A series episode row, as PgcEpisodeAdapter builds it. */
    public EpisodeViewHolder(LinearLayout root, TextView title, ImageView cover, TextView duration, TextView badge) {
        super(root);
        this.root = root;
        this.title = title;
        this.cover = cover;
        this.publishTime = null;
        this.statsRow = null;
        this.playCount = null;
        this.danmakuCount = null;
        this.duration = duration;
        this.pageCount = null;
        this.badge = badge;
    }

    /** The episode page (group) the row was last bound for. */
    public final int group() {
        return this.group;
    }
}
