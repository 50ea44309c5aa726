/*
 * Handles two events from a ContentGridPanel, chosen by kind: kind 0 opens a picked video, and any
 * other kind passes an Integer on to ContentGridPanel.maybeLoadMore. Both paths return
 * MediaHelper.UNIT.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Intent;
import android.view.View;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.VideoDetailActivity;

public final class VideoOpener implements ValueTransform {

    public final int kind;
    public final ContentGridPanel owner;

    public VideoOpener(ContentGridPanel owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        ContentGridPanel panel = this.owner;
        if (i == 0) {
            VideoItem video = (VideoItem) obj;
            UtilsKt.checkParameterIsNotNull("video", video);
            String bvid = video.bvid;
            ScreenGridView grid = panel.grid;
            // Before leaving, the adapter position of the item that holds focus is saved in
            // pendingFocusIndex; if nothing is focused or the focused view sits in no item, the
            // old value stays.
            View focused = grid.findFocus();
            if (focused != null) {
                View child = grid.findContainingItemView(focused);
                RecyclerView.ViewHolder vh = child != null ? grid.getChildViewHolder(child) : null;
                if (vh != null) {
                    panel.pendingFocusIndex = vh.getAbsoluteAdapterPosition();
                }
            }

            Intent intent;
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            // The detail page receives the card's summary fields, while the player receives only
            // bvid and cid.
            if (AppPrefs.isVideoDetailBeforePlay()) {
                intent = new Intent(panel.getContext(), VideoDetailActivity.class);
                intent.putExtra("bvid", bvid);
                intent.putExtra("title", video.title);
                intent.putExtra("pic", video.pic);
                intent.putExtra("view", video.view);
                intent.putExtra("danmaku", video.danmaku);
                intent.putExtra("duration", video.duration);
            } else {
                intent = new Intent(panel.getContext(), NativePlayerActivity.class);
                intent.putExtra("bvid", bvid); intent.putExtra("cid", video.cid);
            }

            panel.getContext().startActivity(intent);
        } else {
            Integer toBottom = (Integer) obj;
            ContentGridPanel.maybeLoadMore(panel, toBottom);
        }
        return MediaHelper.UNIT;
    }
}
