package app.core;

import android.content.Intent;

import com.elvetix.bt.PgcDetailActivity;

/**
 * Grid callbacks of the series home view: kind 0 opens a clicked series (its season id is the
 * item's bvid), kind 1 gets the focused position so the next page can load.
 */
public final class PgcEntryCallback implements ValueTransform {
    public final PgcHomeView host;
    public final int kind;

    public PgcEntryCallback(PgcHomeView host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        if (kind == 0) {
            VideoItem item = (VideoItem) value;
            long seasonId;
            try {
                seasonId = Long.parseLong(item.bvid);
            } catch (NumberFormatException e) {
                seasonId = 0L;
            }
            // Only positive ids are passed on; with neither id nothing opens.
            if (seasonId <= 0 && item.mediaId <= 0) {
                return MediaHelper.UNIT;
            }
            Intent intent = new Intent(host.getContext(), PgcDetailActivity.class);
            if (seasonId > 0) intent.putExtra("season_id", seasonId);
            if (item.mediaId > 0) intent.putExtra("media_id", item.mediaId);
            host.getContext().startActivity(intent);
        } else {
            host.loadMoreIfNeeded((Integer) value);
        }
        return MediaHelper.UNIT;
    }
}
